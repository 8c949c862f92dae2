package kd.bos.service.ctbotp.synclog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * The result of a push as its target tenant saw it: the target keeps a received log (bos_ctbotp_trackup) per
 * source bill, and the source side's log (bos_ctbotp_trackdown) is brought in line with it.
 */
public class CtBotpQueryRstService {

    /**
     * Asks each log's target tenant (QUERYSYNCLOGRESULT) for its latest received log of the log's source bill and
     * target bill, and takes its status, message and target bill; successful logs are skipped. Every asked log
     * counts one more status update (updatestatuscount) at this time (updatetime); a failed call leaves its
     * message on the log.
     */
    public static void updateCtSSyncLogResult(List<SyncLog> syncLogs) {
        Map<String, List<SyncLog>> byTarget = new LinkedHashMap<>();
        for (SyncLog log : syncLogs) {
            if (!SyncStatusEnum.S.getStatus().equals(log.getStatus())) {
                byTarget.computeIfAbsent(log.getTtenantCode() + "|" + log.gettAccountId(), k -> new ArrayList<>()).add(log);
            }
        }
        for (List<SyncLog> logs : byTarget.values()) {
            Map<String, Object> req = new LinkedHashMap<>();
            req.put("logs", logs);
            JSONObject answer = JSON.parseObject(CtBotpApiUtils.post(logs.get(0).getTtenantCode(), logs.get(0).gettAccountId(),
                    CtApiUrlEnum.QUERYSYNCLOGRESULT, SerializationUtils.toJsonString(req)));
            JSONArray results = answer.getBooleanValue("status") ? answer.getJSONArray("data") : null;
            for (int i = 0; i < logs.size(); i++) {
                DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache("bos_ctbotp_trackdown",
                        new QFilter[]{new QFilter("id", "=", logs.get(i).getId())});
                SyncLog result = results == null ? null : results.getObject(i, SyncLog.class);
                if (result != null) {
                    row.set("status", result.getStatus());
                    row.set("message", result.getMessage());
                    row.set("tbillid", result.getTbillId());
                    row.set("tbillno", result.getTbillNo());
                } else if (results == null) {
                    row.set("message", answer.getString("message"));
                }
                row.set("updatestatuscount", (int) row.getLong("updatestatuscount") + 1);
                row.set("updatetime", TimeServiceHelper.now());
                SaveServiceHelper.update(row);
            }
        }
    }

    /**
     * The target side of QUERYSYNCLOGRESULT: for each source side's log, this tenant's latest received log of the
     * same source bill into the same target bill; null where there is none.
     */
    public static List<SyncLog> querySyncLogResult(List<SyncLog> syncLogs) {
        List<SyncLog> results = new ArrayList<>();
        for (SyncLog log : syncLogs) {
            QFilter[] filters = {new QFilter("stenantcode", "=", log.getStenantCode()), new QFilter("saccountid", "=", log.getsAccountId()),
                    new QFilter("sentitykey", "=", log.getsEntityKey()), new QFilter("sbillid", "=", log.getSbillId()),
                    new QFilter("tentitykey", "=", log.gettEntityKey())};
            List<SyncLog> found = TSyncLogService.create().load(filters, "createtime desc", 1);
            results.add(found.isEmpty() ? null : found.get(0));
        }
        return results;
    }
}
