/*
 * The request's SyncLog head gives the rule and the target entity, and the rule's save plug-ins
 * are loaded from it once. Each converted bill then goes through its own try block, so a failure
 * yields a {message} answer for that bill and the loop moves on to the next. A sync log is written
 * for every distinct source bill whatever the outcome. Links are added only for newly created
 * bills.
 */
package kd.bos.service.ctbotp.save;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.sync.TSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.apiparam.CtPushSaveReq;
import kd.bos.entity.ctbotp.constants.BillLkStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.link.CtAddLinkArgs;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.entity.ctbotp.runtime.CtDataEntity;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * The target side of a push (CTPUSHSAVE): saves each converted bill here, a new one or (with an id) the one it
 * updates, calling the rule's save plug-ins; writes the bill links and row links of each new bill, and a sync log
 * per source bill. Answers {id, billno} per converted bill, or {message} where it failed.
 */
public class CtBotpSaveService {
    private static final Log log = LogFactory.getLog(CtBotpSaveService.class);

    /**
     * Answers one map per data entity, in request order; a map holds "id" only when its bill was
     * saved.
     */
    public static List<Map<String, Object>> save(CtPushSaveReq req) {
        SyncLog head = req.getLog();
        CtConvertRuleMetadata rule = CtConvertMetaServiceHelper.loadMeta(head.getRuleId(), true);
        // When the rule can't be loaded, the list is empty, and bills are still saved without
        // plug-in events.
        List<ICtSavePlugIn> plugins = rule == null ? List.of() : CtConvertServiceHelper.loadPlugins(rule.getRuleElement(), ICtSavePlugIn.class);
        for (ICtSavePlugIn plugin : plugins) {
            log.info("rule plug-in " + plugin.getClass().getName() + ": beforeFieldMapping, beforeSave");
            // Each plug-in gets the full list of data entities once, before any bill is loaded or
            // filled.
            plugin.beforeFieldMapping(new BeforeFieldMappingEventArgs(req.getDataEntities()));
        }
        List<Map<String, Object>> answers = new ArrayList<>();
        for (CtDataEntity data : req.getDataEntities()) {
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                // No id means a new bill of the target entity; an id means the stored bill with
                // that primary key.
                DynamicObject bill = data.getId() == null ? BusinessDataServiceHelper.newDynamicObject(head.gettEntityKey())
                        : BusinessDataServiceHelper.loadSingleFromCache(head.gettEntityKey(), new QFilter[]{new QFilter("id", "=", data.getId())});
                // Reached only for an id with no stored bill, e.g. id 42 gives the message with 42
                // and a failed sync log.
                if (bill == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据%s不存在。", "CtBotpSaveService_0",
                            "bos-ctbotp-mservice"), data.getId()));
                }
                // Maps each converted entry row to the record it filled; addLinks reads the target
                // row ids from it.
                Map<CtDataEntity, DynamicObject> rows = new LinkedHashMap<>();
                setValues(bill, data);
                data.getEntries().forEach((entry, entryRows) -> {
                    for (CtDataEntity entryRow : entryRows) {
                        // For a new bill every converted row appends a row. For an update, the row
                        // is matched on its primary key, and a row with no match is skipped and
                        // left out of rows.
                        DynamicObject row = data.getId() == null ? bill.getDynamicObjectCollection(entry).addNew()
                                : bill.getDynamicObjectCollection(entry).stream().filter(r -> entryRow.getId().equals(r.getPkValue())).findFirst().orElse(null);
                        if (row != null) {
                            setValues(row, entryRow);
                            rows.put(entryRow, row);
                        }
                    }
                });
                // The same one-element array goes to each plug-in's beforeSave and then to the
                // save.
                DynamicObject[] bills = {bill};
                plugins.forEach(p -> p.beforeSave(new BeforeSaveEventArgs(bills)));
                SaveServiceHelper.save(bills);
                // An updated bill gets no new bill or row links.
                if (data.getId() == null) {
                    addLinks(req, data, bill, rows);
                }
                // Filled only after the save returns, so the presence of "id" marks success for
                // the sync logs below.
                answer.put("id", bill.getPkValue());
                answer.put("billno", bill.get("billno"));
            } catch (RuntimeException e) {
                // String.valueOf turns a null exception message into the text "null".
                answer.put("message", String.valueOf(e.getMessage()));
            }
            // Duplicates are dropped in order, e.g. source ids [5, 5, 7] give two logs, for 5 and
            // 7.
            for (Long sBillId : new LinkedHashSet<>(data.getsBillIds())) {
                // The JSON round trip gives each log its own copy of the head, so the setters
                // below change neither the head nor the earlier logs.
                SyncLog syncLog = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(head), SyncLog.class);
                syncLog.setSbillId(sBillId);
                syncLog.setSbillNo(req.getsBillNos().get(sBillId));
                // A failed bill is logged with target id 0, a null bill number and status F.
                syncLog.setTbillId(answer.containsKey("id") ? (Long) answer.get("id") : 0L);
                syncLog.setTbillNo((String) answer.get("billno"));
                syncLog.setStatus(answer.containsKey("id") ? SyncStatusEnum.S.getStatus() : SyncStatusEnum.F.getStatus());
                syncLog.setMessage((String) answer.get("message"));
                TSyncLogService.create().save(syncLog);
            }
            answers.add(answer);
        }
        return answers;
    }

    /** Sets the converted values that name a field of the record (not an entry). */
    private static void setValues(DynamicObject target, CtDataEntity data) {
        // Keys that are not properties of the record, or that name an entry, are ignored; entries
        // are filled row by row from getEntries.
        data.getValues().forEach((key, value) -> {
            DynamicProperty prop = target.getDataEntityType().getProperty(key);
            if (prop != null && !(prop instanceof EntryProp)) {
                target.set(key, value);
            }
        });
    }

    /** The bill link of each source bill (bos_ctbotp_billlk) and the row links of the head and entry rows. */
    private static void addLinks(CtPushSaveReq req, CtDataEntity data, DynamicObject bill, Map<CtDataEntity, DynamicObject> rows) {
        SyncLog head = req.getLog();
        long tBillId = (Long) bill.getPkValue();
        CtAddLinkArgs args = new CtAddLinkArgs();
        args.setsTenantCode(head.getStenantCode());
        args.setsAccountId(head.getsAccountId());
        args.setsEntityKey(head.getsEntityKey());
        // The target side is the current request's tenant and account, since this code runs on the
        // target.
        args.settTenantCode(RequestContext.get().getTenantId());
        args.settAccountId(RequestContext.get().getAccountId());
        args.settEntityKey(head.gettEntityKey());
        List<DynamicObject> links = new ArrayList<>();
        // Each distinct source bill gets one bill link record and one head link item, whose row
        // ids are the bill ids themselves.
        for (Long sBillId : new LinkedHashSet<>(data.getsBillIds())) {
            args.getCtLinkItems().add(link(sBillId, sBillId, head.getsEntityKey(), tBillId, tBillId, head.gettEntityKey()));
            DynamicObject link = BusinessDataServiceHelper.newDynamicObject("bos_ctbotp_billlk");
            // Fills the s- and t-prefixed columns in pairs, e.g. stenantcode from the source and
            // ttenantcode from the target.
            for (String side : new String[]{"s", "t"}) {
                link.set(side + "tenantcode", "s".equals(side) ? args.getsTenantCode() : args.gettTenantCode());
                link.set(side + "accountid", "s".equals(side) ? args.getsAccountId() : args.gettAccountId());
                link.set(side + "entitykey", "s".equals(side) ? args.getsEntityKey() : args.gettEntityKey());
                link.set(side + "billid", "s".equals(side) ? sBillId : tBillId);
            }
            link.set("ruleid", head.getRuleId());
            link.set("createtime", TimeServiceHelper.now());
            link.set("status", BillLkStatusEnum.A.getStatus());
            links.add(link);
        }
        data.getEntries().forEach((entry, entryRows) -> {
            for (CtDataEntity entryRow : entryRows) {
                // getsIds and getsBillIds are read by the same index, so the i-th source row
                // belongs to the i-th source bill. Every entry uses the request's single source
                // entry key.
                for (int i = 0; i < entryRow.getsIds().size(); i++) {
                    args.getCtLinkItems().add(link(entryRow.getsBillIds().get(i), entryRow.getsIds().get(i), req.getsEntryKey(),
                            tBillId, (Long) rows.get(entryRow).getPkValue(), entry));
                }
            }
        });
        // The bill link records are saved before the link items are handed to
        // CtBillLkServiceHelper.
        SaveServiceHelper.save(links.toArray(new DynamicObject[0]));
        CtBillLkServiceHelper.addCtBillLinks(args);
    }

    /**
     * Parameters come as source bill id, row id and key, then target bill id, row id and key.
     */
    private static CtLinkItem link(long sBillId, long sId, String sKey, long tBillId, long tId, String tKey) {
        CtLinkItem item = new CtLinkItem();
        item.setsBillId(sBillId);
        item.setsId(sId);
        item.setsLkEntityKey(sKey);
        item.settBillId(tBillId);
        item.settId(tId);
        item.settLkEntityKey(tKey);
        return item;
    }
}
