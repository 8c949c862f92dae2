package kd.bos.service.ctbotp.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * The attachment sync of a pushed bill: the attachments (bos_attachment) of the source bill's attachment panel go
 * to the target bill's panel on the target tenant. Each sync has its log (bos_ctbotp_attsynclog, status 0 syncing,
 * 1 succeeded, 2 failed).
 */
public class CtAttachmentConvertHelper {
    private static final String ATTACHMENT = "bos_attachment";

    /**
     * Runs the sync of each log again (SYNCATTACHMENT to its target tenant) and records on the log its outcome,
     * the target's message where it failed, and the time of this retry (lastretrytime).
     */
    public static void syncAttachmentFile(Collection<DynamicObject> syncLogs) {
        for (DynamicObject log : syncLogs) {
            // The list is built from the source bill's attachments as they are now, not from the
            // log.
            List<Map<String, Object>> files = new ArrayList<>();
            QFilter[] filters = {new QFilter("billtype", "=", log.getString("sentitykey")), new QFilter("interid", "=", log.getString("sbillid")),
                    new QFilter("attachmentpanel", "=", log.getString("sattachmentpanel"))};
            for (DynamicObject file : BusinessDataServiceHelper.load(ATTACHMENT, "name,url", filters)) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", file.getString("name"));
                item.put("url", file.getString("url"));
                files.add(item);
            }
            Map<String, Object> req = new LinkedHashMap<>();
            req.put("entityNumber", log.getString("tentitykey"));
            req.put("billId", log.getString("tbillid"));
            req.put("attachmentPanel", log.getString("tattachmentpanel"));
            req.put("attachments", files);
            JSONObject answer = JSON.parseObject(CtBotpApiUtils.post(log.getString("ttenantcode"), log.getString("taccountid"),
                    CtApiUrlEnum.SYNCATTACHMENT, SerializationUtils.toJsonString(req)));
            // A missing status reads as false, so the log becomes 2, failed.
            log.set("status", answer.getBooleanValue("status") ? "1" : "2");
            // Cleared on success, so a message from an earlier failed try does not remain.
            log.set("message", answer.getBooleanValue("status") ? null : answer.getString("message"));
            log.set("lastretrytime", TimeServiceHelper.now());
        }
        // One update for all logs after the loop. An exception in any post leaves every log of
        // this call unsaved.
        SaveServiceHelper.update(syncLogs.toArray(new DynamicObject[0]));
    }

    /**
     * The target side of SYNCATTACHMENT: adds to the bill's attachment panel here the attachments it does not hold
     * by name; answers how many it added.
     */
    public static int saveAttachments(JSONObject req) {
        QFilter[] filters = {new QFilter("billtype", "=", req.getString("entityNumber")), new QFilter("interid", "=", req.getString("billId")),
                new QFilter("attachmentpanel", "=", req.getString("attachmentPanel"))};
        // Names only: an attachment already here under the same name is kept, whatever its url.
        List<String> names = new ArrayList<>();
        for (DynamicObject file : BusinessDataServiceHelper.load(ATTACHMENT, "name", filters)) {
            names.add(file.getString("name"));
        }
        List<DynamicObject> added = new ArrayList<>();
        for (JSONObject item : req.getJSONArray("attachments").toJavaList(JSONObject.class)) {
            // names is not extended in the loop, so two request items with the same new name are
            // both added.
            if (!names.contains(item.getString("name"))) {
                DynamicObject file = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT);
                file.set("billtype", req.getString("entityNumber"));
                file.set("interid", req.getString("billId"));
                file.set("attachmentpanel", req.getString("attachmentPanel"));
                file.set("name", item.getString("name"));
                file.set("url", item.getString("url"));
                added.add(file);
            }
        }
        // Saves even when nothing is new; the answer is then 0.
        SaveServiceHelper.save(added.toArray(new DynamicObject[0]));
        return added.size();
    }
}
