package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.CtConvertOpType;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOpParameter;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtOpInfo;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.OperationResult;
import kd.bos.form.plugin.ctbotp.CtReleaseConvertDataMutexPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.operation.CtPushParameter;
import kd.bos.servicehelper.CtConvertServiceHelper;

/**
 * The cross-tenant push operation (ctpush) of a bill or bill list: opens the push dialog for the selected bills,
 * or, with "hide push form" in its parameter, pushes them at once with the parameter's target bill and rule.
 */
public class CtPush extends FormOperate {
    public static final String OPERATE_KEY = "ctpush";
    public static final String FORM_CONVERTOP = "botp_convertop";
    public static final String FORM_REPORT = "ct_botp_convertreport";
    private static final String RESULT = "CtConvertOperationResult";

    @Override
    public OperationResult invokeOperation() {
        IFormView view = getView();
        List<ListSelectedRow> rows = new ArrayList<>();
        // A list passes all its selected rows; a bill form passes only itself, and only when its
        // data entity has a primary key value.
        if (view instanceof IListView) {
            rows.addAll(((IListView) view).getSelectedRows());
        } else if (view.getModel().getDataEntity().getPkValue() != null) {
            rows.add(new ListSelectedRow(view.getModel().getDataEntity().getPkValue(), null));
        }
        OperationResult result = new OperationResult();
        // With no row the push fails here, before the push parameter is read.
        if (rows.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("请选择要下推的单据。", "CtPush_0", "bos-ctbotp-formplugin"));
            return result;
        }
        CtPushParameter parameter = parameter(view);
        // Only an explicit TRUE skips the dialog; null or FALSE opens it.
        if (Boolean.TRUE.equals(parameter.getHidePushForm())) {
            CtPushArgs args = new CtPushArgs();
            args.setSourceEntityNumber(entityNumber(view));
            args.setSelectedRows(rows);
            args.setSourceOperate(SourceOperateEnum.OPERATE.getValue());
            args.setAutoSave(true);
            args.setBuildConvReport(true);
            // Asks the push for a data mutex on its source bills; showReport hands the held bill
            // ids to CtReleaseConvertDataMutexPlugin, added to the view below.
            args.addCustomParam("botp_requiredatamutex", "true");
            addPushByBillOption(view, args);
            // Checked first so the plugin is added to the view only once, however often the
            // operation runs.
            if (!view.getFormShowParameter().getCustPlugins().contains(CtReleaseConvertDataMutexPlugin.class.getName())) {
                view.getFormShowParameter().addCustPlugin(CtReleaseConvertDataMutexPlugin.class.getName());
            }
            // The push runs within this call; bill failures go to the report, not to the returned
            // result.
            showReport(view, args, CtConvertServiceHelper.ctPush(args));
            return result;
        }
        CtConvertOpParameter opParameter = new CtConvertOpParameter();
        opParameter.setOpType(CtConvertOpType.Push);
        opParameter.setEntityNumber(entityNumber(view));
        opParameter.setSelectedRows(rows);
        // A null hasRight counts as false.
        opParameter.setHasRight(Boolean.TRUE.equals(parameter.isHasRight()));
        CtOpInfo opInfo = new CtOpInfo();
        opInfo.setOperateKey(getOperateKey());
        FormShowParameter dialog = new FormShowParameter();
        dialog.setFormId(FORM_CONVERTOP);
        dialog.setCustomParam("opparam", SerializationUtils.toJsonString(opParameter));
        dialog.setCustomParam("opinfo", SerializationUtils.toJsonString(opInfo));
        view.showForm(dialog);
        return result;
    }

    /**
     * Takes into the push what the view's push operation fixes: the right it grants, and the target tenant, account,
     * bill, sync type and rule of its parameter where the push leaves them blank.
     */
    public static void addPushByBillOption(IFormView view, CtPushArgs args) {
        CtPushParameter parameter = parameter(view);
        // The right only widens: a right already on the args is never cleared by the parameter.
        args.setHasRight(args.isHasRight() || Boolean.TRUE.equals(parameter.isHasRight()));
        // All five target fields come from the parameter together, and only when the args name no
        // target bill and the parameter does; a target partly set on the args is never mixed with
        // the parameter's.
        if (StringUtils.isBlank(args.getTargetEntityNumber()) && StringUtils.isNotBlank(parameter.getTargetBill())) {
            args.settTenantCode(parameter.gettTenantCode());
            args.settAccountId(parameter.gettAccountId());
            args.setTargetEntityNumber(parameter.getTargetBill());
            args.setSyncType(parameter.getSyncType());
            args.setRuleId(parameter.getRuleId());
        }
    }

    /**
     * Shows the result of a push on the view: keeps the source bills it holds with the view (released with its page),
     * and opens the report on the result cached in the view's page; when no report is asked, a notice of the counts.
     */
    public static void showReport(IFormView view, CtPushArgs args, CtConvertOperationResult result) {
        // Runs before the report check, so the held source bills are kept with the view in both
        // branches.
        CtReleaseConvertDataMutexPlugin.addConvertDataMutex(view, result.getSourceEntityNumber(), result.getDataMutexSrcBillIds());
        // Only an explicit FALSE skips the report; null shows it.
        if (Boolean.FALSE.equals(args.getShowReport())) {
            view.showSuccessNotification(String.format(ResManager.loadKDString("下推完成：选择了 %1$s 张单据，成功 %2$s 张。", "CtPush_1",
                    "bos-ctbotp-formplugin"), result.getReporter().getsBillCounts(), result.getReporter().getSuccessIds().size()));
            return;
        }
        // The report form reads the result from this page's cache by the page id passed below, so
        // the cache entry must be written before showForm.
        view.getPageCache().put(RESULT, SerializationUtils.toJsonString(result));
        FormShowParameter report = new FormShowParameter();
        report.setFormId(FORM_REPORT);
        report.setCustomParam("ctconvertresultpageid", view.getPageId());
        report.setCustomParam("cttargetentitynumber", result.getTargetEntityNumber());
        report.setCustomParam("ctreleaseresult", String.valueOf(Boolean.TRUE));
        view.showForm(report);
    }

    private static String entityNumber(IFormView view) {
        FormShowParameter param = view.getFormShowParameter();
        // A list's own form id is the list form, so the bill's number comes from its show
        // parameter instead.
        return param instanceof ListShowParameter ? ((ListShowParameter) param).getBillFormId() : param.getFormId();
    }

    /** The parameter of the push operation of the view's bill. */
    private static CtPushParameter parameter(IFormView view) {
        JSONObject operation = EntityMetadataCache.getDataEntityOperate(entityNumber(view), OPERATE_KEY);
        // No operation or a blank parameter gives a default CtPushParameter, so callers never get
        // null.
        String json = operation == null ? null : operation.getString("parameter");
        return StringUtils.isBlank(json) ? new CtPushParameter() : SerializationUtils.fromJsonString(json, CtPushParameter.class);
    }
}
