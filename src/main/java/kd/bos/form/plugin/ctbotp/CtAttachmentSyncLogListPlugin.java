/*
 * Adds a retry action to the attachment sync log list. When the retrysync item is clicked, the
 * selected log records are loaded by primary key and each is checked by tryRetrySyncAtt. Refused
 * records are dropped with a tip. The rest are passed together to
 * CtAttachmentConvertHelper.syncAttachmentFile, after which a success notice is shown and the
 * billlistap list is refreshed.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.helper.CtAttachmentConvertHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.time.DateUtils;

public class CtAttachmentSyncLogListPlugin extends AbstractListPlugin {
    private static final Log log = LogFactory.getLog(CtAttachmentSyncLogListPlugin.class);

    /**
     * Resource project passed to every ResManager.loadKDString call in this class.
     */
    private static final String BOS_CTBOTP_FORMPLUGIN= "bos-ctbotp-formplugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribes to clicks on the retrysync item handled in itemClick.
        this.addItemClickListeners("retrysync");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("retrysync".equals(itemKey)) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            // An empty selection only shows a tip; nothing is loaded or submitted.
            if (selectedRows.size() == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择数据。", "CtAttachmentSyncLogListPlugin_1", BOS_CTBOTP_FORMPLUGIN));
                return;
            }

            Map<Object, DynamicObject> syncAttachmentLogMap = BusinessDataServiceHelper.loadFromCache(selectedRows.getPrimaryKeyValues(), "bos_ctbotp_attsynclog");
            Collection<DynamicObject> syncAttachmentLogList = syncAttachmentLogMap.values();
            // A log that succeeded or is still syncing is left out, and its refusal is shown.
            Date now = new Date();
            // Looping over a copy lets refused entries be removed from the values collection
            // without disturbing the iteration.
            for (DynamicObject syncAttachmentLog : new ArrayList<>(syncAttachmentLogList)) {
                String refusal = tryRetrySyncAtt(now, syncAttachmentLog);
                if (refusal != null) {
                    syncAttachmentLogList.remove(syncAttachmentLog);
                    this.getView().showTipNotification(refusal);
                }
            }
            // If every selected log was refused, no sync is submitted and the list is not
            // refreshed.
            if (syncAttachmentLogList.isEmpty()) {
                return;
            }

            CtAttachmentConvertHelper.syncAttachmentFile(syncAttachmentLogList);
            this.getView().showSuccessNotification(ResManager.loadKDString("同步任务已提交，实际同步时间以“上次重试时间”为准。", "CtAttachmentSyncLogListPlugin_2", BOS_CTBOTP_FORMPLUGIN));
            // Refreshing shows the updated retry state of the submitted logs.
            BillList billList = this.getView().getControl("billlistap");
            billList.refresh();
        }
    }

    /**
     * Returns a refusal message, or null when the log may be retried. Status "1" is always
     * refused. Status "0" is refused only while less than three minutes have passed since
     * lastretrytime. Any other status, or "0" with no lastretrytime, is allowed.
     */
    private static String tryRetrySyncAtt(Date now, DynamicObject syncAttachmentLog) {
        if ("1".equals(syncAttachmentLog.getString("status"))) {
            return ResManager.loadKDString("同步成功的记录，无需重复同步。", "CtAttachmentSyncLogListPlugin_3", BOS_CTBOTP_FORMPLUGIN);

        } else if ("0".equals(syncAttachmentLog.getString("status"))) {
            Date lastRetryTime = syncAttachmentLog.getDate("lastretrytime");
            if (lastRetryTime != null) {
                // With lastretrytime at 10:00, a click at 10:02 is refused, while a click at
                // exactly 10:03 is allowed, because now is no longer before 10:03.
                if (now.before(DateUtils.addMinutes(lastRetryTime, 3))) {
                    return ResManager.loadKDString("同步中的记录，请3分钟后再尝试重新同步。", "CtAttachmentSyncLogListPlugin_4", BOS_CTBOTP_FORMPLUGIN);
                }
            }
        }
        return null;
    }
}
