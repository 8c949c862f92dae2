/*
 * Runs a bill list of cross-tenant conversion records, where each row is a sync log linking a
 * source bill in one tenant to a target bill in another. Clicking the bill-number hyperlink opens
 * the bill on the other side of the link. It uses either the in-tenant form `ct_botp_bill` when
 * the `KEY_CTBOTP_LOOK_USE_CUSFORM` custom param is on, or a URL built from the other tenant's
 * address. Toolbar buttons show one record's linked bill from maps the opener passed in as custom
 * params, re-query the result of unsuccessful records, or retry failed records that share one root
 * job. The list is sorted newest first.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.CtPush;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.synclog.CtBotpQueryRstService;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.CtSyncLogServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.CtCustomParamsUtil;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * 单据链路
 * </p>
 * <p>
 * 展示跨租户单据转换记录，根据链路的不同，提供不同的查看操作。
 * </p>
 */
public class CTBotpBillLinkListPlugin extends AbstractListPlugin {
    /**
     * Form opened by `showBill`. It receives the bill entity, id, tenant code and account id as
     * custom params.
     */
    private final static String FORMID = "ct_botp_bill";

    // 向上追踪可选取参数
    private static final String TRACKUP_SRCBILLIDS = "Track_Up_SrcBillIds";// 上游单据id Map<SyncLogId,SrcBillId>
    private static final String TRACKUP_SRCENTITYNUMBER = "Track_Up_SrcEntityNumber";// 上游单据实体

    // 向上追踪可选取参数
    private static final String TRACKUP_SRCTENANTCODES = "Track_Down_SrcTenantCodes";// 上游租户编码
    private static final String TRACKUP_SRCACCOUNTIDS = "Track_Down_SrcAccountIds";// 上游租户账号id

    // 向下追踪可选取参数
    private static final String TRACKDOWN_TARBILLIDS = "Track_Down_TarBillIds";// 下游单据id Map<SyncLogId,TargetBillId>
    private static final String TRACKDOWN_TARENTITYNUMBER = "Track_Down_TarEntityNumber";// 下游单据实体
    // 向下追踪可选取参数
    private static final String TRACKDOWN_TARTENANTCODES = "Track_Down_TarTenantCodes";// 下游租户编码
    private static final String TRACKDOWN_TARACCOUNTIDS = "Track_Down_TarAccountIds";// 下游租户账号id
    /**
     * Toolbar item keys dispatched in `itemClick`, plus the two list columns whose hyperlinks
     * `billListHyperLinkClick` intercepts.
     */
    private static final String KEY_BAR_VIEW = "bar_view";
    private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
    private static final String KEY_TBILLNO_FIELDNAME = "tbillno";
    private static final String KEY_SBILLNO_FIELDNAME = "sbillno";
    private static final String KEY_BAR_TRY = "try";
    private static final String KEY_BAR_UPDATESTATUS = "updatestatus";

    /**
     * @param targetBillNumber 目标单据实体
     * @param fid              目标单据id
     * @param tenantCode       目标单据租户编码
     * @param accountId        目标单据账号id
     */
    private void showBill(String targetBillNumber, Long fid, String tenantCode, String accountId) {
        // Opens the bill in a new main tab. The opened form must read the four values under the
        // names `billId`, `billNumber`, `tenantCode` and `accountId`.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("billId", fid);
        showParameter.setCustomParam("billNumber", targetBillNumber);
        showParameter.setCustomParam("tenantCode", tenantCode);
        showParameter.setCustomParam("accountId", accountId);
        this.getView().showForm(showParameter);
    }

    /**
     * 单据列表超链接点击事件
     *
     * @param args kd.bos.form.events.HyperLinkClickArgs
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Only two cases are handled: the target bill number column in the track-down list, and
        // the source bill number column in the track-up list. Any other field or list leaves
        // `args` uncancelled, so the platform's default hyperlink handling runs.
        String fieldName = args.getFieldName();
        // 判断是否是向下追踪
        if (KEY_TBILLNO_FIELDNAME.equals(fieldName)
                && ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId().equals("bos_ctbotp_trackdown")) {
            // Cancelling stops the platform from opening the clicked record itself, because the
            // bill to open lives in another tenant.
            args.setCancel(true);
            BillListHyperLinkClickEvent hyperClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            // The row's primary key is the sync log id. The cast assumes the list's key type is
            // `Long`.
            Long selectRowId = (Long) hyperClickEvent.getCurrentRow().getPrimaryKeyValue();
            // Track-down rows come from the source-side log store, so the log holds both ends of
            // the link. Track-up rows are read from `TSyncLogService` instead.
            SyncLog syncLog = SSyncLogService.create().getSyncLogById(selectRowId);
            // Before opening anything, the code checks that the link graph still ties the source
            // bill to this log's target bill. If it does not, a tip is shown and nothing opens.
            boolean confirmDownBillExists = checkDownBillExists(syncLog);
            if (!confirmDownBillExists) {
                this.getView().showTipNotification(ResManager.loadKDString("数据在系统中不存在，可能已经被删除。", "CTBotpBillLinkListPlugin_5", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
                return;
            }

            // When the custom flag is on, the target bill opens in this tenant's own form.
            // Otherwise a URL to the target tenant is opened.
            if (CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_LOOK_USE_CUSFORM")) {// 使用自定义表单打开
                String tTenantCode = syncLog.getTtenantCode();
                String accountId = syncLog.gettAccountId();
                String tEntityKey = syncLog.gettEntityKey();
                Long tbillId = syncLog.getTbillId();
                showBill(tEntityKey, tbillId, tTenantCode, accountId);
            } else {
                // `showBillDetailDown` cancels `args` again and reloads the same sync log from
                // `args` by itself. Only the hyperlink event needs to be passed in.
                showBillDetailDown(args);
            }
        } else if (KEY_SBILLNO_FIELDNAME.equals(fieldName)
                && ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId().equals("bos_ctbotp_trackup")) {
            //点击单据编号跳转逻辑
            args.setCancel(true);
            BillListHyperLinkClickEvent hyperClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
            Long selectRowId = (Long) hyperClickEvent.getCurrentRow().getPrimaryKeyValue();
            SyncLog syncLog = TSyncLogService.create().getSyncLogById(selectRowId);
            // The same flag as the track-down branch picks the custom form or the URL. The
            // track-up branch skips the existence check, so the source bill opens without one.
            if (CtCustomParamsUtil.getCustomParamsParam("KEY_CTBOTP_LOOK_USE_CUSFORM")) {// 使用自定义表单打开
                String sTenantCode = syncLog.getStenantCode();
                String sAccountId = syncLog.getsAccountId();
                String sEntityKey = syncLog.getsEntityKey();
                Long sbillId = syncLog.getSbillId();
                showBill(sEntityKey, sbillId, sTenantCode, sAccountId);
            } else {
                showBillDetailUp(args);
            }
        }
    }

    /**
     * 检验下游数据是否存在
     */
    private boolean checkDownBillExists(SyncLog syncLog) {
        // Loads the downstream link nodes of the single source bill recorded in the log. The
        // result map is keyed by source bill id.
        Map<Long, CtBFRowLinkDownNode> downNodeMap = CtBillLkServiceHelper.loadBillLinkDownNodes(syncLog.getStenantCode(),
                syncLog.getsAccountId(),
                syncLog.getsEntityKey(),
                new Long[]{syncLog.getSbillId()},
                true);
        // No nodes at all means the source bill has no downstream links, so the target counts as
        // missing.
        if (MapUtils.isEmpty(downNodeMap)){
            return false;
        }
        CtBFRowLinkDownNode ctBFRowLinkDownNode = downNodeMap.get(syncLog.getSbillId());
        if (ctBFRowLinkDownNode.getTNodes().isEmpty()){
            return false;
        }
        // The log's target counts as present only if one of the source bill's target nodes carries
        // the log's target bill id. For example, nodes for target bills 200 and 201 give `true`
        // for a log with target 201 and `false` for one with target 202.
        for (CtBFRowId ctBFRowId : ctBFRowLinkDownNode.getTNodes().keySet()) {
            if (syncLog.getTbillId().equals(ctBFRowId.getBillId())){
                return true;
            }
        }
        return false;
    }

    /**
     * 展示下游单据信息
     *
     * @param args kd.bos.form.events.HyperLinkClickArgs
     */
    private void showBillDetailDown(HyperLinkClickArgs args) {
        args.setCancel(true);
        BillListHyperLinkClickEvent hyperClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long selectRowId = (Long) hyperClickEvent.getCurrentRow().getPrimaryKeyValue();
        SyncLog syncLog = SSyncLogService.create().getSyncLogById(selectRowId);
        String tTenantCode = syncLog.getTtenantCode();
        String accountId = syncLog.gettAccountId();
        String tEntityKey = syncLog.gettEntityKey();
        Long tbillId = syncLog.getTbillId();
        // Looks up the target tenant's record by tenant code and account id.
        // `CtBotpApiUtils.getUrl` derives that tenant's base address from it, and `buildUrl`
        // appends the query.
        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(tTenantCode, accountId);
        String url = CtBotpApiUtils.getUrl(tenant);
        String fullUrl = buildUrl(url, tEntityKey, tbillId, accountId);
        this.getView().openUrl(fullUrl);
    }

    /**
     * 展示上游单据信息
     *
     * @param args kd.bos.form.events.HyperLinkClickArgs
     */
    private void showBillDetailUp(HyperLinkClickArgs args) {
        args.setCancel(true);
        BillListHyperLinkClickEvent hyperClickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        Long selectRowId = (Long) hyperClickEvent.getCurrentRow().getPrimaryKeyValue();
        SyncLog syncLog = TSyncLogService.create().getSyncLogById(selectRowId);
        String sTenantCode = syncLog.getStenantCode();
        String sAccountId = syncLog.getsAccountId();
        String sEntityKey = syncLog.getsEntityKey();
        Long sbillId = syncLog.getSbillId();
        // Same as the track-down path, but it uses the source tenant, account, entity and bill id
        // from the target-side log.
        DynamicObject tenant = CtBotpTenantUtils.getTenantInfoById(sTenantCode, sAccountId);
        String url = CtBotpApiUtils.getUrl(tenant);
        String fullUrl = buildUrl(url, sEntityKey, sbillId, sAccountId);
        this.getView().openUrl(fullUrl);
    }

    /**
     * Builds `base?formId=bos_ctbotp_lookuptracker&billFormId=E&billId=42&accountId=A` for base
     * `base`, entity `E`, bill 42 and account `A`. The values are appended as given.
     */
    private String buildUrl(String url, String billFormId, Long billId, String accountId) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        urlBuilder.append("?formId=").append("bos_ctbotp_lookuptracker");
        urlBuilder.append("&billFormId=").append(billFormId);
        urlBuilder.append("&billId=").append(billId);
        urlBuilder.append("&accountId=").append(accountId);
        return urlBuilder.toString();
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // `super` runs first so that base list toolbar handling still happens. Keys not listed
        // here are left to it.
        super.itemClick(evt);
        if (StringUtils.equals(evt.getItemKey(), KEY_BAR_VIEW)) {
            showDetails();
        } else if (StringUtils.equals(evt.getItemKey(), KEY_BAR_UPDATESTATUS)) {
            // After the status re-query the list is refreshed, so the changed sync statuses show
            // in the grid.
            updateRst();
            BillList billList = this.getView().getControl("billlistap");
            billList.refresh();
        } else if (StringUtils.equals(evt.getItemKey(), KEY_BAR_TRY)) {
            tryCtPush();
        }
    }

    /**
     * Re-queries results for the selected source-side logs. If any one is already successful
     * (status `S`), the whole batch is refused and nothing is updated.
     */
    private void updateRst() {
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection listSelectedRows = view.getSelectedRows();
        if (CollectionUtils.isEmpty(listSelectedRows)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要更新状态的记录。", "CTBotpBillLinkListPlugin_6", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        // Keys are converted through their string form, so any numeric key type works. A
        // non-numeric key would throw `NumberFormatException`.
        List<Long> ids = Arrays.stream(listSelectedRows.getPrimaryKeyValues()).map(key -> Long.parseLong(String.valueOf(key))).collect(Collectors.toList());
        List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSSyncLogsByIds(ids);
        if (syncLogs.stream().anyMatch(item -> item.getStatus().equals(SyncStatusEnum.S.getStatus()))) {
            this.getView().showTipNotification(ResManager.loadKDString("状态为同步成功的记录不需要再更新状态。", "CTBotpBillLinkListPlugin_7", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        CtBotpQueryRstService.updateCtSSyncLogResult(syncLogs);
        this.getView().showSuccessNotification(ResManager.loadKDString("更新状态成功。", "CTBotpBillLinkListPlugin_12", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
    }

    /**
     * Checks run in order: something is selected, the logs exist, all logs share the first log's
     * root job, and every log has failed (status `F`). The first check that fails shows its tip
     * and stops the retry.
     */
    private void tryCtPush() {
        IListView view = (IListView) this.getView();
        ListSelectedRowCollection listSelectedRows = view.getSelectedRows();
        if (CollectionUtils.isEmpty(listSelectedRows)) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要要重试的记录。", "CTBotpBillLinkListPlugin_8", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        List<Long> ids = Arrays.stream(listSelectedRows.getPrimaryKeyValues()).map(key -> Long.parseLong(String.valueOf(key))).collect(Collectors.toList());
        List<SyncLog> syncLogs = CtSyncLogServiceHelper.getSSyncLogsByIds(ids);
        if (CollectionUtils.isEmpty(syncLogs)) {
            this.getView().showTipNotification(ResManager.loadKDString("选择的数据在数据库中不存在。", "CTBotpBillLinkListPlugin_10", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        // The first log is the reference for the root-job check and, in `doCtPush`, for the push
        // settings. The root-job check makes it representative of the whole selection.
        SyncLog syncLog = syncLogs.get(0);
        if (syncLogs.stream().anyMatch(item -> !item.getRootJobId().equals(syncLog.getRootJobId()))) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择同一任务标识的记录进行重试。", "CTBotpBillLinkListPlugin_9", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        if (syncLogs.stream().anyMatch(item -> !item.getStatus().equals(SyncStatusEnum.F.getStatus()))) {
            this.getView().showTipNotification(ResManager.loadKDString("只有同步失败的记录才能重试。", "CTBotpBillLinkListPlugin_11", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        doCtPush(syncLogs);
    }

    private void doCtPush(List<SyncLog> syncLogs) {
        // Rebuilds the push as if the user had selected the source bills. Each log contributes its
        // source bill id as a selected row, so two logs on the same source bill add that bill
        // twice.
        SyncLog syncLog = syncLogs.get(0);
        List<ListSelectedRow> listSelectedRows = new ArrayList<>(16);
        for (SyncLog item : syncLogs) {
            ListSelectedRow listSelectedRow = new ListSelectedRow();
            listSelectedRow.setPrimaryKeyValue(item.getSbillId());
            listSelectedRows.add(listSelectedRow);
        }
        CtPushArgs pushArgs = new CtPushArgs();
        // Entities, target tenant, account, sync type and rule all come from the first log.
        // `SourceOperateEnum.OTHER` marks that the push does not come from a normal bill
        // operation.
        pushArgs.setSourceEntityNumber(syncLog.getsEntityKey());
        pushArgs.setTargetEntityNumber(syncLog.gettEntityKey());
        pushArgs.settTenantCode(syncLog.getTtenantCode());
        pushArgs.settAccountId(syncLog.gettAccountId());
        pushArgs.setSyncType(syncLog.getSyncType());
        pushArgs.setSourceOperate(SourceOperateEnum.OTHER.getValue());
        pushArgs.setRuleId(syncLog.getRuleId());
        pushArgs.setSelectedRows(listSelectedRows);
        // Hands the view and the prepared args to `CtPush` before the conversion runs, so options
        // taken from the view can be applied to them.
        CtPush.addPushByBillOption(getView(), pushArgs);

        // Reverse syncs also need the existing upstream links. This tenant and account are queried
        // as the target side for the source entity and the selected bill ids, and the resulting
        // links are attached to the push.
        if (SyncTypeEnum.REVERSE.getValue().equals(syncLog.getSyncType())) {
            List<Long> ids = pushArgs.getSelectedRows().stream().map(row -> Long.parseLong(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
            CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
            ctLkUpQueryArgs.settTenantCode(RequestContext.get().getTenantCode());
            ctLkUpQueryArgs.settAccountId(RequestContext.get().getAccountId());
            ctLkUpQueryArgs.settEntityKey(pushArgs.getSourceEntityNumber());
            ctLkUpQueryArgs.settBillIds(ids);
            List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkUp(ctLkUpQueryArgs);
            pushArgs.setCtBillLks(ctBillLks);
        }
        // Runs the cross-tenant conversion with the assembled args, then shows its result report
        // in this view.
        CtConvertOperationResult ctConvertOperationResult = CtConvertServiceHelper.ctPush(pushArgs);
        CtPush.showReport(this.getView(), pushArgs, ctConvertOperationResult);
    }

    /**
     * Opens the linked bill of exactly one record. It needs a current row, and it refuses when
     * more than one row is ticked.
     */
    private void showDetails() {
        IListView view = (IListView) this.getView();
        if (view.getCurrentSelectedRowInfo() == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择需要查看的转换记录。", "CTBotpBillLinkListPlugin_1", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        if (view.getSelectedRows().size() > 1) {
            this.getView().showTipNotification(ResManager.loadKDString("仅支持勾选单条查看。", "CTBotpBillLinkListPlugin_2", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        Long selectRowId = (Long) view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        // The caller type set by the opener picks which set of maps to read. Any other value, or a
        // missing one, makes the button do nothing.
        String type = (String) this.getView().getFormShowParameter().getCustomParam("bos_call_source_type");
        if ("ct_botp_track_down".equals(type)) {
            Map<Long, Long> tarBillIds = (Map<Long, Long>) this.getView().getFormShowParameter().getCustomParam(TRACKDOWN_TARBILLIDS);
            Map<Long, String> tarTenantCodes = (Map<Long, String>) this.getView().getFormShowParameter().getCustomParam(TRACKDOWN_TARTENANTCODES);
            Map<Long, String> tarAccountIds = (Map<Long, String>) this.getView().getFormShowParameter().getCustomParam(TRACKDOWN_TARACCOUNTIDS);
            String tarEntityNumber = (String) this.getView().getFormShowParameter().getCustomParam(TRACKDOWN_TARENTITYNUMBER);

            // The bill id is parsed through its string form, so both `Integer` and `Long` map
            // values work. An id of 0 means the conversion produced no target bill, so a tip is
            // shown instead. For example, the map `{7→0}` gives the tip for row 7.
            long tarBillId = Long.parseLong(tarBillIds.get(selectRowId) + "");
            String tarTenantCode = tarTenantCodes.get(selectRowId);
            String tarAccountId = tarAccountIds.get(selectRowId);
            if (tarBillId != 0L) {
                showBill(tarEntityNumber, tarBillId, tarTenantCode, tarAccountId);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("同步转换失败，未生成目标单。", "CTBotpBillLinkListPlugin_3", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            }
        } else if ("ct_botp_track_up".equals(type)) {
            Map<Long, Long> srcBillIds = (Map<Long, Long>) this.getView().getFormShowParameter().getCustomParam(TRACKUP_SRCBILLIDS);
            Map<Long, String> srcTenantCodes = (Map<Long, String>) this.getView().getFormShowParameter().getCustomParam(TRACKUP_SRCTENANTCODES);
            Map<Long, String> srcAccountIds = (Map<Long, String>) this.getView().getFormShowParameter().getCustomParam(TRACKUP_SRCACCOUNTIDS);
            String srcEntityNumber = (String) this.getView().getFormShowParameter().getCustomParam(TRACKUP_SRCENTITYNUMBER);

            // Mirrors the track-down branch with the source maps. A source bill id of 0 means no
            // source bill was produced.
            long srcBillId = Long.parseLong(srcBillIds.get(selectRowId) + "");
            String srcTenantCode = srcTenantCodes.get(selectRowId);
            String srcAccountId = srcAccountIds.get(selectRowId);
            if (srcBillId != 0L) {
                showBill(srcEntityNumber, srcBillId, srcTenantCode, srcAccountId);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("同步转换失败，未生成源单。", "CTBotpBillLinkListPlugin_4", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            }
        }
    }

    /**
     * Opens the `ct_botp_trackbill` form in a new main tab without any custom params.
     */
    private void showTrackBill() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ct_botp_trackbill");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }


    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // Orders the list by creation time, newest first. The sort is applied after the base
        // filter has been set.
        e.setOrderBy("createtime desc");
    }
}
