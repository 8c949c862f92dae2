/*
 * Fills a read-only check report grid from a CheckResult passed as JSON in the form's custom
 * parameters, and closes the form when OK is clicked. afterCreateNewData reads the parameter
 * through getCheckResult. fillReportEntry then resizes the report entry to one row per message and
 * writes each message's check point, type and text into it.
 */
package kd.bos.designer.ctbotp;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CheckMessage;
import kd.bos.entity.botp.CheckResult;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 规则检测报告
 */
public class CtRuleCheckReportEdit extends AbstractFormPlugin {
	public static final String FormId_RuleCheckReport = "botp_rulecheckreport";

	/**
	 * Callers put the JSON form of a CheckResult under this key, and getCheckResult reads it back.
	 */
	public static final String CustParamKey_CheckResult = "checkresult";

	private static final String KEY_REPORT_ENTRY = "report";
	private static final String KEY_CHECK_POINT = "checkpoint";
	private static final String KEY_MESSAGE_TYPE = "messagetype";
	private static final String KEY_MESSAGE = "message";

	// buttons
	private static final String KEY_BTN_OK = "btnok";

	@Override
	public void initialize() {
		super.initialize();

		addClickListeners(KEY_BTN_OK);

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Without a parent view the report stays as it was created and no parameter is read.
		if (getView().getParentView() == null) {
			return;
		}
		CheckResult checkResult = getCheckResult();
		fillReportEntry(checkResult);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control source = (Control) evt.getSource();
		if (StringUtils.equalsIgnoreCase(source.getKey(), KEY_BTN_OK)) {
			// 点击关闭
			getView().close();
		}
	}

	private void fillReportEntry(CheckResult checkResult) {

		int rowCount = checkResult.getMessages().size();
		int defRowCount = getModel().getEntryRowCount(KEY_REPORT_ENTRY);
		// 批量创建、批量删除
		if (rowCount > defRowCount) {
			getModel().batchCreateNewEntryRow(KEY_REPORT_ENTRY, rowCount - defRowCount);
		} else {
			// Rows are deleted from the last index down so that lower indices stay valid; with 5
			// default rows and 3 messages, row 4 and then row 3 are removed.
			for (int i = defRowCount - 1; i >= rowCount; i--) {
				getModel().deleteEntryRow(KEY_REPORT_ENTRY, i);
			}
		}

		// 批量赋值
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			CheckMessage msg = checkResult.getMessages().get(rowIndex);
			getModel().setValue(KEY_CHECK_POINT, msg.getCheckPoint().getFullPoint(), rowIndex);
			getModel().setValue(KEY_MESSAGE_TYPE, msg.getMsgType().getValue(), rowIndex);
			getModel().setValue(KEY_MESSAGE, msg.getMessage(), rowIndex);
		}
	}

	private CheckResult getCheckResult() {

		Object paramValue = getView().getFormShowParameter().getCustomParam(CustParamKey_CheckResult);
		// A missing or blank parameter yields a fresh CheckResult instead of an attempt to parse
		// empty text.
		if (paramValue == null) {
			return new CheckResult();
		}

		String strCheckResult = String.valueOf(paramValue);
		if (StringUtils.isBlank(strCheckResult)) {
			return new CheckResult();
		}

		return SerializationUtils.fromJsonString(strCheckResult, CheckResult.class);
	}
}
