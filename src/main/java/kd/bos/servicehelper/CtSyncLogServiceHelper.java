package kd.bos.servicehelper;

import java.util.List;

import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.orm.query.QFilter;

/**
 * Reads the source side's sync logs (bos_ctbotp_trackdown).
 */
public class CtSyncLogServiceHelper {

    /** The logs with the ids. */
    public static List<SyncLog> getSSyncLogsByIds(List<Long> ids) {
        // No order is asked for, so the logs need not come back in the order of ids.
        return SSyncLogService.create().load(new QFilter[]{new QFilter("id", "in", ids)});
    }

    /** The logs that match the filters, oldest first, at most top. */
    public static List<SyncLog> getSyncLogsByQFilters(QFilter[] filters, int top) {
        return SSyncLogService.create().load(filters, "createtime", top);
    }
}
