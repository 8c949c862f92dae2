/*
 * Shows the outcome of a push operation as rows in the "report" entry and as a summary label. The
 * result is read as JSON from the page cache of the page named by the custom parameter
 * "ctconvertresultpageid", under the key "CtConvertOperationResult". afterCreateNewData fills the
 * rows once on creation. A click on "looktargetbill" opens a URL on the target tenant's
 * "bos_ctbotp_lookbill" form for the generated bills. beforeClosed removes the cached result from
 * the parent page when the release parameters are present.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.LookBillParams;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtSourceBillReport;
import kd.bos.entity.ctbotp.runtime.CtSourceRowReport;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;
import kd.bos.util.CollectionUtils;

public class CtConvertReportEdit extends AbstractFormPlugin {
	/**
	 * Entry whose rows hold one line per source bill plus one line per failed row report; the next
	 * three keys are fields of that entry.
	 */
	private static final String KEY_REPORTENTRY = "report";
	private static final String KEY_SRCBILLNO = "srcbillno";
	private static final String KEY_PushStatus = "pushstatus";
	private static final String KEY_REPORTMESSAGE = "reportmessage";
	private static final String KEY_LBLREPORT = "lblreport";
	private static final String KEY_LOOKTARGETBILL = "looktargetbill";
	private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";


	@Override
	public void initialize() {
		super.initialize();
		// Without this registration click() would never receive events from the view-target-bills
		// control.
		this.addClickListeners(new String[] { KEY_LOOKTARGETBILL});
	}

	@Override
	public void afterCreateNewData(EventObject e) {		
		//判断父页面是否存在
		if(getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId()) == null) {
			return;
		}
		
		// Never null: getCtConvertResult falls back to an empty result when the page id, parent
		// view or cached JSON is missing.
		CtConvertOperationResult convertResult = getCtConvertResult();	
		
		this.fillReportEntry(convertResult);

	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 容器模式下隐藏操作面板
		if (this.getView().getFormShowParameter().getOpenStyle()
				.getShowType() == ShowType.InContainer && this.getView().getControl("operatepanel")!=null) {
			this.getView().setVisible(false, new String[] { "operatepanel" });
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		
		Control srcCtrl = (Control) evt.getSource();
		
		// The key match ignores case, so "LookTargetBill" would also open the target bills.
		if(srcCtrl.getKey().equalsIgnoreCase(KEY_LOOKTARGETBILL)) {
			this.openTargetBills();
		}
		
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);

		// Drops the cached push result from the parent page so a later open of this report does
		// not reread it.
		this.releaseResult();
	}
	
	private void openTargetBills() {
		CtConvertOperationResult convertResult = this.getCtConvertResult();
		// A missing result or an empty target-id set shows a "no related data" tip and opens
		// nothing.
		if (convertResult == null || !CollectionUtils.isNotEmpty(convertResult.getTargetBillIds())) {
        	this.getView().showTipNotification(ResManager.loadKDString("没有关联数据。", "CtConvertReportEdit_0",BOS_CTBOTP_FORMPLUGIN));
			return;
		}
		
		this.showBillDetail(convertResult);
	}
	
	private void showBillDetail(CtConvertOperationResult ctConvertOperationResult) {
		//查看目标单据
		Set<Long> ids = ctConvertOperationResult.getTargetBillIds();
		String tTenantCode = ctConvertOperationResult.getTargetTenantCode();
		String tAccountId = ctConvertOperationResult.getTargetAccountId();
		String tEntityKey = ctConvertOperationResult.getTargetEntityNumber();
		// The target tenant record is found by tenant code plus account id, and the base URL of
		// the new page comes from that record.
		DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(tTenantCode,tAccountId);
		String url = CtBotpApiUtils.getUrl(tenant);
		// The target entity number is passed twice: once as the billFormId query value and once as
		// the entity key inside the lookup parameters.
		String fullUrl = this.buildUrl(url, tEntityKey, ctConvertOperationResult.getTargetEntityNumber(), ids, tAccountId);
		getView().openUrl(fullUrl);
	}

	/**
	 * 创建打开页面的url
	 */
	private String buildUrl(String url, String billFormId, String targetEntityNumber, Set<Long> ids,
							String accountId) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(url);
		urlBuilder.append("?formId=").append("bos_ctbotp_lookbill");
		urlBuilder.append("&billFormId=").append(billFormId);
		urlBuilder.append("&accountId=").append(accountId);
		// Result looks like
		// base?formId=bos_ctbotp_lookbill&billFormId=E&accountId=A&customParams={json};
		// CtLookBillPlugin maps that JSON back into LookBillParams.
		urlBuilder.append("&customParams=").append(SerializationUtils.toJsonString(this.getLookBillParams(targetEntityNumber, ids)));
		return urlBuilder.toString();
	}

	private LookBillParams getLookBillParams( String targetEntityNumber, Set<Long> ids) {
		LookBillParams lookBillParams = new LookBillParams();
		// The set is copied into a list because LookBillParams carries ids as a List; the list
		// order follows the set's iteration order.
		lookBillParams.setIds(new ArrayList<Long>(ids));
		lookBillParams.setEntityKey(targetEntityNumber);
		return lookBillParams;
	}
 
	private void fillReportEntry(CtConvertOperationResult convertResult) {
		/*需要显示的行数由三部分组成：
		 * 1、按单据展示的结果，有多少单据就有多少行
		 * 2、关联实体的行报告，每条一行
		 * 3、依赖实体的行报告，每条一行
		 */
		int rowCount = 0;
		// First pass only counts rows. Example: bill one with 1 link row and depend reports
		// {X:[r1,r2]}, bill two with none, gives 1+1+2 plus 1 = 5 rows.
		for(CtSourceBillReport billReport: convertResult.getBillReports()) {
			rowCount ++ ;
			rowCount += billReport.getLinkEntityRowReports().size();
			for(Map.Entry<String, List<CtSourceRowReport>> otherEntity: billReport.getDependEntityRowReports().entrySet()) {
				rowCount += otherEntity.getValue().size();
			}
		}	
		int defRowCount = this.getModel().getEntryRowCount(KEY_REPORTENTRY);
		// The entry is sized to exactly rowCount: rows are added in one batch, or surplus rows are
		// deleted from the highest index down so lower indexes stay valid while deleting.
		if(rowCount > defRowCount) {
			this.getModel().batchCreateNewEntryRow(KEY_REPORTENTRY, rowCount - defRowCount);
		}else {
			for(int i = defRowCount - 1; i>= rowCount; i--) {
				this.getModel().deleteEntryRow(KEY_REPORTENTRY, i);
			}
		}
		
		MainEntityType srcMainType = null;
		if(StringUtils.isNotBlank(convertResult.getSourceEntityNumber())) {
			srcMainType = EntityMetadataCache.getDataEntityType(convertResult.getSourceEntityNumber());
		}
		//获取推送结果
		boolean pushSuccess = convertResult.isSuccess();
		int rowIndex = 0;//分录行号
		int successBillCount = 0;
		int failBillCount = 0;
		for(CtSourceBillReport billReport: convertResult.getBillReports()) {
			this.getModel().setValue(KEY_SRCBILLNO, billReport.getRowInfo(), rowIndex);
			
			if(pushSuccess && billReport.isSuccess()) {
				this.getModel().setValue(KEY_PushStatus, String.valueOf(CtPushStatus.Success.getValue()), rowIndex);
			}else {
				this.getModel().setValue(KEY_PushStatus, String.valueOf(CtPushStatus.Fail.getValue()), rowIndex);
			}
			// A non-blank overall message replaces every bill's own fail message on the bill rows,
			// but not on the child rows.
			if(StringUtils.isNotBlank(convertResult.getMessage())) {
				this.getModel().setValue(KEY_REPORTMESSAGE, convertResult.getMessage(), rowIndex);
			}else {
				this.getModel().setValue(KEY_REPORTMESSAGE, billReport.getFailMessage(), rowIndex);
			}
			// Child rows are labelled with the bill number, or the bill id when the number is
			// blank, indented by four spaces under their bill row.
			String billNo = StringUtils.isBlank(billReport.getBillNo()) ? String.valueOf(billReport.getBillId()) : billReport.getBillNo();
			// Every link-entity row report becomes its own row, always marked Fail and showing
			// that row's fail message.
			for(CtSourceRowReport rowReport: billReport.getLinkEntityRowReports()) {
				rowIndex++;
				this.getModel().setValue(KEY_SRCBILLNO, "    " + billNo, rowIndex);
				this.getModel().setValue(KEY_PushStatus, String.valueOf(CtPushStatus.Fail.getValue()), rowIndex);
				this.getModel().setValue(KEY_REPORTMESSAGE, rowReport.getFailMessage(), rowIndex);
			}
			// Depend-entity reports of all entity keys follow the link rows, in the map's
			// iteration order.
			for(List<CtSourceRowReport> rowReports: billReport.getDependEntityRowReports().values()) {
				for(CtSourceRowReport rowReport: rowReports) {
					rowIndex++;
					this.getModel().setValue(KEY_SRCBILLNO, "    " + billNo, rowIndex);
					this.getModel().setValue(KEY_PushStatus, String.valueOf(CtPushStatus.Fail.getValue()), rowIndex);
					this.getModel().setValue(KEY_REPORTMESSAGE, rowReport.getFailMessage(), rowIndex);
				}
			}
			// Counts use the bill's own flag only, so a bill can count as successful while its row
			// shows Fail because the overall push failed.
			if(billReport.isSuccess()) {
				successBillCount ++;
			}else {
				failBillCount ++;
			}
			// Moves from the last child row to the next bill's row. Example: a bill at row 0 with
			// two children ends at 2, so the next bill starts at 3.
			rowIndex ++;
		}
		
		String tips = null;
		// The "all failed" text is used when the reporter exists and has no success ids; any other
		// case uses the summary with success, fail and target-bill counts.
		if(convertResult.getReporter() != null && CollectionUtils.isEmpty(convertResult.getReporter().getSuccessIds())) {
			//没有成功的单据，全部失败
			tips = String.format(ResManager.loadKDString("选择了 %1$s 张单据下推，全部失败%2$s；共耗时 %3$s 秒", "ConvertReportEdit_5", "bos-botp-formplugin"), 
					convertResult.getReporter().getsBillCounts(), "", convertResult.getRunSecond());
		}else {
			// The fail count here is the one tallied in the loop above, not a value taken from the
			// reporter.
			tips = String.format(ResManager.loadKDString("选择了 %1$d 张单据下推，成功 %2$s 张，失败 %3$s 张；生成 %4$s 张目标单，共耗费 %5$s 秒",
					"ConvertReportEdit_6", "bos-botp-formplugin"), convertResult.getReporter().getsBillCounts(),
					convertResult.getReporter().getSuccessIds().size(), failBillCount,
					convertResult.getTargetBillIds().size(), convertResult.getRunSecond());
		}
		
		// The summary text goes into a label, not into the entry.
		Label label = this.getView().getControl(KEY_LBLREPORT);
		label.setText(tips);
	}
	
	private void releaseResult() {
		String targetEntityNumber = (String) this.getView().getFormShowParameter()
				.getCustomParam("cttargetentitynumber");
		String parentPageId = (String) this.getView().getFormShowParameter()
				.getCustomParam("ctconvertresultpageid");
		String releaseResult = (String) this.getView().getFormShowParameter()
				.getCustomParam("ctreleaseresult");
		// Release happens only when all three custom parameters are non-blank; otherwise the
		// cached result is left in place.
		if (StringUtils.isBlank(releaseResult) || StringUtils.isBlank(targetEntityNumber)
				|| StringUtils.isBlank(parentPageId)) {
			return;
		}

		// The cache is taken from the form's own parent page id here, not from the
		// "ctconvertresultpageid" parameter checked above.
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if(parentView == null) {
			return;
		}
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String convertResultJson = pageCache.get("CtConvertOperationResult");
		// The key is removed only when it holds a non-blank value.
		if (StringUtils.isNotBlank(convertResultJson)) {
			pageCache.remove("CtConvertOperationResult");
		}
		
		return;
	}
	
	/**
	 * Reads and deserializes the cached push result; every missing step (blank page id, no parent
	 * view, blank JSON) yields a new empty result instead of null.
	 */
	private CtConvertOperationResult getCtConvertResult() {
		String pageId = (String) this.getView().getFormShowParameter().getCustomParam("ctconvertresultpageid");
		if(StringUtils.isBlank(pageId)) {
			return new CtConvertOperationResult();
		}
		
		//判断父页面是否存在
		IFormView parentView = this.getView().getViewNoPlugin(pageId);
		if(parentView == null) {
			return new CtConvertOperationResult();
		}
		
		IPageCache pageCache = parentView.getService(IPageCache.class);
		String convertResultJson = pageCache.get("CtConvertOperationResult");
		if(StringUtils.isBlank(convertResultJson)) {
			return new CtConvertOperationResult();
		}
		
		return SerializationUtils.fromJsonString(convertResultJson,
				CtConvertOperationResult.class);
	}
}
