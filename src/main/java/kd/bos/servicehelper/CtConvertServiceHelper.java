/*
 * Runs a cross-tenant push for a batch of selected bills. ctPush loads the bills and the candidate
 * rules, then screens each bill for the push lock, an earlier successful push, and the run
 * condition and row filter. It groups the bills that pass by the first rule they fit and hands
 * each group to push. push builds the payload with convert (forward) or reverse (write-back),
 * shows it to the rule's ICtConvertPlugIn plug-ins, posts it to the target tenant, and turns the
 * answer into sync logs, report messages and attachment logs. Field values come from context maps,
 * evaluated by value through the shared JEXL engine and merged by merge. Locks in the static MUTEX
 * set outlive a normal return of ctPush until releasePushMutex is called with
 * result.getDataMutexSrcBillIds().
 */
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;
import org.apache.commons.jexl3.introspection.JexlPermissions;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.sync.SSyncLogService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.ctbotp.CtAttachmentPanelMapItem;
import kd.bos.entity.ctbotp.CtBillTypeMapItem;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtCRValByCondition;
import kd.bos.entity.ctbotp.CtCRValByConditionType;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.entity.ctbotp.CtGroupByMode;
import kd.bos.entity.ctbotp.apiparam.CtEntityEntryInfo;
import kd.bos.entity.ctbotp.apiparam.CtEntryLkUpReq;
import kd.bos.entity.ctbotp.apiparam.CtPushSaveReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.SyncStatusEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLinkItem;
import kd.bos.entity.ctbotp.plugin.convert.ICtConvertPlugIn;
import kd.bos.entity.ctbotp.plugin.convert.args.CtAfterConvertEventArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtDataEntity;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.runtime.CtSourceBillReport;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.helper.CtAttachmentConvertHelper;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

/**
 * The cross-tenant push. Forward, each selected source bill of this tenant goes through the chosen rule (or the
 * first rule that fits whose run condition holds): its fields are mapped (source field, formula, value by
 * condition, constant), bills and entry rows merged by the group-by fields, and the result is sent to the target
 * tenant (CTPUSHSAVE), which saves it with the links. Reverse, the selected bills write their values back, over
 * the rule's source-field mappings, into the bills they were pushed from (the links in the push arguments).
 * Formulas and conditions are JEXL expressions over the bill's field keys, with IIF and ISNULL.
 */
public class CtConvertServiceHelper {
    private static final Log log = LogFactory.getLog(CtConvertServiceHelper.class);
    /**
     * Resource project passed with each message id to ResManager.loadKDString.
     */
    private static final String BOS_CTBOTP = "bos-ctbotp-mservice";
    /**
     * Entity key of the bill head as it appears in a field map item's target entity keys: head
     * fields carry billhead, entry fields billhead|<entry>.
     */
    private static final String HEAD = "billhead";
    /** The source bills held by pushes, as tenant|account|entity|bill id. */
    private static final Set<String> MUTEX = ConcurrentHashMap.newKeySet();
    /**
     * Built once in the static block and shared by every push on every thread.
     */
    private static final JexlEngine JEXL;

    static {
        Map<String, Object> functions = new HashMap<>();
        // A null namespace key makes the public static methods of Functions callable bare, so a
        // formula writes IIF(a, b, c) with no prefix.
        functions.put(null, Functions.class);
        // strict(false) lets an unknown field key evaluate to null instead of throwing; RESTRICTED
        // permissions are widened only by the package of Functions, which the namespace needs to
        // be callable.
        JEXL = new JexlBuilder().namespaces(functions).strict(false)
                .permissions(JexlPermissions.RESTRICTED.compose(Functions.class.getPackageName() + ".*")).create();
    }

    /** The functions a formula may call without a prefix. */
    public static class Functions {
        /**
         * Only a Boolean TRUE selects then, so a condition such as 1 or "true" picks otherwise;
         * both branches are evaluated before the call, since they are ordinary arguments.
         */
        public static Object IIF(Object condition, Object then, Object otherwise) {
            return Boolean.TRUE.equals(condition) ? then : otherwise;
        }

        /**
         * Treats null and the empty string alike: ISNULL('', 0) gives 0, while ISNULL(' ', 0)
         * gives ' ' because blanks are not trimmed.
         */
        public static Object ISNULL(Object value, Object otherwise) {
            return value == null || "".equals(value) ? otherwise : value;
        }
    }

    /**
     * Returns one report per loaded source bill, and a bill succeeds when no step left a fail
     * message on it. A missing target or rule fails every report without throwing. A
     * RuntimeException during screening or pushing frees the locks this call took and propagates.
     */
    public static CtConvertOperationResult ctPush(CtPushArgs args) {
        long start = System.currentTimeMillis();
        if (args.getRootJobId() == null) {
            // a push outside a job is its own root job: its sync logs are retried together
            args.setRootJobId(kd.bos.db.DB.genGlobalLongId());
        }
        CtConvertOperationResult result = new CtConvertOperationResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        result.setTargetTenantCode(args.gettTenantCode());
        result.setTargetAccountId(args.gettAccountId());
        result.setTargetEntityNumber(args.getTargetEntityNumber());
        // Reverse is the write-back: the selected bills were targets of an earlier push, and their
        // values flow back to its sources.
        boolean reverse = SyncTypeEnum.REVERSE.getValue().equals(args.getSyncType());
        // The set drops rows that repeat a bill, as when several entry rows of one bill are
        // selected, and keeps selection order; the count reported is bills, not rows.
        Set<Object> ids = new LinkedHashSet<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            ids.add(row.getPrimaryKeyValue());
        }
        result.getReporter().setsBillCounts(ids.size());
        // Only bills that still exist are loaded, so a selected id that no longer exists counts in
        // sBillCounts but gets no report.
        DynamicObject[] bills = BusinessDataServiceHelper.load(args.getSourceEntityNumber(), "", new QFilter[]{new QFilter("id", "in", ids)});
        // Keyed by the primary key as Long; the casts here and in push require the source entity
        // to have a long id.
        Map<Long, CtSourceBillReport> reports = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            Long id = (Long) bill.getPkValue();
            reports.put(id, new CtSourceBillReport(id, bill.getString("billno")));
        }
        // Loaded before the checks below so an empty rule list can fail the whole request.
        List<CtConvertRuleMetadata> rules = loadRules(args, reverse);
        // The target is checked before the rules, so a missing target is reported even when rules
        // are missing too; the same message goes to every bill.
        String error = StringUtils.isBlank(args.getTargetEntityNumber()) || StringUtils.isBlank(args.gettTenantCode())
                ? ResManager.loadKDString("请选择目标租户、帐套和目标单据。", "CtConvertServiceHelper_0", BOS_CTBOTP)
                : rules.isEmpty() ? ResManager.loadKDString("没有可用的转换规则。", "CtConvertServiceHelper_1", BOS_CTBOTP) : null;
        if (error != null) {
            result.setSuccess(false);
            result.setMessage(error);
            reports.values().forEach(r -> r.setFailMessage(error));
        } else {
            try {
                // Locking is on only when the custom param is Boolean true or the string "true";
                // String.valueOf makes both compare equal, and a missing param reads as "null".
                boolean mutex = "true".equals(String.valueOf(args.getCustomParams().get("botp_requiredatamutex")));
                // Keyed by rule, so bills go out in per-rule batches in the order their rules were
                // first chosen.
                Map<CtConvertRuleMetadata, List<DynamicObject>> byRule = new LinkedHashMap<>();
                for (DynamicObject bill : bills) {
                    String message = null;
                    // The lock is taken before the repeat and condition checks, so a bill that
                    // then fails those checks stays held until released.
                    if (mutex && !hold(args.getSourceEntityNumber(), bill.getPkValue(), result)) {
                        message = ResManager.loadKDString("单据正在被下推，其下推结果释放前不能再次下推。", "CtConvertServiceHelper_2", BOS_CTBOTP);
                    } else if (!reverse && args.isCheckPushAgain() && pushed(args, bill.getPkValue())) {
                        message = ResManager.loadKDString("单据已经推送过目标单据，不能重复推送。", "CtConvertServiceHelper_3", BOS_CTBOTP);
                    } else {
                        // In reverse the run condition is skipped and the first enabled rule is
                        // taken; forward, rules are tried in loadRules order, and the first whose
                        // condition and filter hold wins.
                        CtConvertRuleMetadata rule = rules.stream().filter(r -> reverse || runs(r.getRuleElement(), bill)).findFirst().orElse(null);
                        if (rule == null) {
                            message = ResManager.loadKDString("单据不满足转换规则的执行条件。", "CtConvertServiceHelper_4", BOS_CTBOTP);
                        } else {
                            byRule.computeIfAbsent(rule, r -> new ArrayList<>()).add(bill);
                        }
                    }
                    // Also sets null, so a bill that passed screening starts with a clean report
                    // that push may later fail.
                    reports.get(bill.getPkValue()).setFailMessage(message);
                }
                // Conversion and posting errors are caught inside push and written to the reports,
                // so one rule's failure does not stop the others.
                byRule.forEach((rule, ruleBills) -> push(args, rule.getRuleElement(), ruleBills, reverse, reports, result));
            } catch (RuntimeException e) {
                // a push that ends in an error frees the bills it held
                releasePushMutex(args.getSourceEntityNumber(), result.getDataMutexSrcBillIds());
                throw e;
            }
        }
        // Success is derived only here, after every push has run, from whether a fail message
        // remains.
        for (CtSourceBillReport report : reports.values()) {
            report.setSuccess(report.getFailMessage() == null);
            if (report.isSuccess()) {
                result.getReporter().getSuccessIds().add(report.getBillId());
            }
        }
        result.getBillReports().addAll(reports.values());
        // Elapsed seconds with a millisecond fraction, e.g. 2350 ms gives 2.35.
        result.setRunSecond((System.currentTimeMillis() - start) / 1000.0);
        return result;
    }

    /** Frees the source bills that pushes hold. */
    public static void releasePushMutex(String srcEntityNumber, Set<String> srcBillIds) {
        // Keys are rebuilt from the current request's tenant and account, so release must run
        // under the same context as the push that took the locks; ids not held are ignored.
        for (String id : srcBillIds) {
            MUTEX.remove(mutexKey(srcEntityNumber, id));
        }
    }

    /** The enabled class plug-ins of the rule that are of the type, in their order. */
    public static <T> List<T> loadPlugins(CtConvertRuleElement rule, Class<T> type) {
        List<T> plugins = new ArrayList<>();
        for (CRPlugin plugin : rule.getCtPlugInPolicy().getPlugins()) {
            // Only an explicit FALSE disables a plug-in; an unset flag leaves it on.
            if (Boolean.FALSE.equals(plugin.isEnabled()) || plugin.getType() != 0 || StringUtils.isBlank(plugin.getClassName())) {
                continue;
            }
            try {
                // Each call creates fresh instances, so a plug-in keeps no state between pushes.
                // An instance of another type is dropped silently, and a class that cannot be
                // created is logged and skipped without failing the push.
                Object instance = Class.forName(plugin.getClassName()).getDeclaredConstructor().newInstance();
                if (type.isInstance(instance)) {
                    plugins.add(type.cast(instance));
                }
            } catch (ReflectiveOperationException e) {
                log.error("rule plug-in " + plugin.getClassName() + " cannot be loaded", e);
            }
        }
        return plugins;
    }

    /** The chosen rule, or the enabled rules of the bill pair between this tenant and the target (reverse: the other way). */
    private static List<CtConvertRuleMetadata> loadRules(CtPushArgs args, boolean reverse) {
        List<CtConvertRuleMetadata> rules = new ArrayList<>();
        if (StringUtils.isNotBlank(args.getRuleId())) {
            // An explicit rule id wins over the pair lookup and is not matched against the
            // tenants; a null result is removed below.
            rules.add(CtConvertMetaServiceHelper.loadMeta(args.getRuleId(), true));
        } else if (StringUtils.isNotBlank(args.getTargetEntityNumber())) {
            // Both sides are joined as tenant|account and compared with the rule's tenant|data
            // center. For example, a forward rule from t1|a1 to t2|a2 is kept only when this
            // request runs in t1|a1 and targets t2|a2.
            String here = RequestContext.get().getTenantId() + "|" + RequestContext.get().getAccountId();
            String there = args.gettTenantCode() + "|" + args.gettAccountId();
            // In reverse the bill pair is looked up swapped, because the rule runs forward from
            // the other tenant into this one.
            for (CtConvertRuleMetadata rule : reverse ? CtConvertMetaServiceHelper.loadMetas(args.getTargetEntityNumber(), args.getSourceEntityNumber())
                    : CtConvertMetaServiceHelper.loadMetas(args.getSourceEntityNumber(), args.getTargetEntityNumber())) {
                CtConvertRuleElement el = rule.getRuleElement();
                String source = el.getSourceTenant() + "|" + el.getSourceDataCenter();
                String target = el.getTargetTenant() + "|" + el.getTargetDataCenter();
                if ((reverse ? there : here).equals(source) && (reverse ? here : there).equals(target)) {
                    rules.add(rule);
                }
            }
        }
        // Disabled rules are dropped in both branches, so a chosen rule id that is disabled leaves
        // the list empty and the request fails with the no-rule message.
        rules.removeIf(rule -> rule == null || !rule.getRuleElement().isEnabled());
        return rules;
    }

    /**
     * Set.add on the concurrent key set is atomic, so of two pushes racing for one bill exactly
     * one gets true. The id goes on the result only when this call took the lock, so releasing the
     * result's ids never frees another push's lock.
     */
    private static boolean hold(String entity, Object billId, CtConvertOperationResult result) {
        if (!MUTEX.add(mutexKey(entity, billId))) {
            return false;
        }
        result.getDataMutexSrcBillIds().add(String.valueOf(billId));
        return true;
    }

    /**
     * Tenant and account are part of the key, so the same entity and bill id in two accounts lock
     * separately.
     */
    private static String mutexKey(String entity, Object billId) {
        return RequestContext.get().getTenantId() + "|" + RequestContext.get().getAccountId() + "|" + entity + "|" + billId;
    }

    /** Whether the bill has been pushed forward to the target bill of the tenant account and that succeeded. */
    private static boolean pushed(CtPushArgs args, Object billId) {
        // Matches a successful sync log for this source bill and this exact target tenant, account
        // and entity. Failed pushes and write-backs do not count, so a failed push may be retried.
        QFilter[] filters = {new QFilter("sentitykey", "=", args.getSourceEntityNumber()), new QFilter("sbillid", "=", billId),
                new QFilter("ttenantcode", "=", args.gettTenantCode()), new QFilter("taccountid", "=", args.gettAccountId()),
                new QFilter("tentitykey", "=", args.getTargetEntityNumber()), new QFilter("status", "=", SyncStatusEnum.S.getStatus()),
                new QFilter("synctype", "!=", SyncTypeEnum.REVERSE.getValue())};
        return !SSyncLogService.create().load(filters).isEmpty();
    }

    /**
     * Whether the rule's run condition holds for the bill (no condition: it does) and a row of its source link entry
     * passes the rule's filter (the head alone where it has none).
     */
    private static boolean runs(CtConvertRuleElement rule, DynamicObject bill) {
        CtCRCondition condition = rule.getCtCRCondition();
        List<DynamicObject> rows = rows(rule, bill);
        // A missing, explicitly disabled or blank condition passes; here an unset enabled flag
        // counts as on, while passes counts only TRUE. The condition sees head fields only,
        // whereas the filter is tried per row, and one passing row is enough.
        return (condition == null || Boolean.FALSE.equals(condition.isEnabled()) || StringUtils.isBlank(condition.getExpression())
                || Boolean.TRUE.equals(eval(condition, context(bill, null))))
                && (rows.isEmpty() ? passes(rule, bill, bill) : rows.stream().anyMatch(row -> passes(rule, bill, row)));
    }

    /** The rows of the bill's source link entry (the bill itself for the head). */
    private static List<DynamicObject> rows(CtConvertRuleElement rule, DynamicObject bill) {
        String sEntry = rule.getCtLinkEntityPolicy().getSourceEntryKey();
        // A null entry key becomes "null", which is not an entry property, so the head is used.
        return bill.getDataEntityType().getProperty(String.valueOf(sEntry)) instanceof EntryProp
                ? bill.getDynamicObjectCollection(sEntry) : List.of(bill);
    }

    /** Whether the row (the bill itself: its head) passes each enabled condition of the rule's filter. */
    private static boolean passes(CtConvertRuleElement rule, DynamicObject bill, DynamicObject row) {
        for (CtCRCondition condition : rule.getCtFilterPolicy().getConditionList()) {
            // Only conditions flagged TRUE count, and any result other than Boolean TRUE rejects
            // the row, including the null of an unknown field.
            if (Boolean.TRUE.equals(condition.isEnabled()) && StringUtils.isNotBlank(condition.getExpression())
                    && !Boolean.TRUE.equals(eval(condition, context(bill, row == bill ? null : row)))) {
                return false;
            }
        }
        return true;
    }

    /** Converts the bills by the rule, sends them to the target tenant, and logs and reports each source bill. */
    private static void push(CtPushArgs args, CtConvertRuleElement rule, List<DynamicObject> bills, boolean reverse,
            Map<Long, CtSourceBillReport> reports, CtConvertOperationResult result) {
        CtPushSaveReq req = new CtPushSaveReq();
        // Template sync log, copied once per source bill after the answer comes back.
        SyncLog head = new SyncLog();
        head.setStenantCode(RequestContext.get().getTenantId());
        head.setsAccountId(RequestContext.get().getAccountId());
        head.setsEntityKey(args.getSourceEntityNumber());
        head.setTtenantCode(args.gettTenantCode());
        head.settAccountId(args.gettAccountId());
        head.settEntityKey(args.getTargetEntityNumber());
        head.setSyncType(reverse ? SyncTypeEnum.REVERSE.getValue() : SyncTypeEnum.FORWARD.getValue());
        head.setRuleId(rule.getId());
        head.setRootJobId(args.getRootJobId());
        head.setSourceOperate(args.getSourceOperate());
        req.setLog(head);
        // The entry key on the pushed bills' side of the link, which in reverse is the rule's
        // target side.
        req.setsEntryKey(reverse ? rule.getCtLinkEntityPolicy().getTargetEntryKey() : rule.getCtLinkEntityPolicy().getSourceEntryKey());
        // Sends the bill numbers of every report in the request, not only this rule's bills.
        reports.forEach((id, report) -> req.getsBillNos().put(id, report.getBillNo()));
        JSONArray saved = null;
        String error = null;
        try {
            // Conversion, plug-ins and the post share one try, so an error in any of them fails
            // every bill of this rule with one message and leaves saved null.
            req.setDataEntities(reverse ? reverse(args, rule, bills, reports) : convert(rule, bills));
            for (ICtConvertPlugIn plugin : loadPlugins(rule, ICtConvertPlugIn.class)) {
                log.info("rule plug-in " + plugin.getClass().getName() + ": ctAfterConvert");
                // Plug-ins run in rule order on the same data entity list before sending, so their
                // changes are what the target receives.
                plugin.ctAfterConvert(new CtAfterConvertEventArgs(req.getDataEntities()));
            }
            // The answer carries status, message and a data array whose items hold id, billno and
            // message, read by position below.
            JSONObject answer = JSON.parseObject(CtBotpApiUtils.post(args.gettTenantCode(), args.gettAccountId(), CtApiUrlEnum.CTPUSHSAVE,
                    SerializationUtils.toJsonString(req)));
            saved = answer.getJSONArray("data");
            // A false or missing status marks every sync log of this request as failed with the
            // returned message, even when data lists saved bills.
            error = answer.getBooleanValue("status") ? null : answer.getString("message");
        } catch (RuntimeException e) {
            log.error("ctPush", e);
            // String.valueOf keeps the error non-null ("null" for an exception without a message),
            // so the bills still count as failed.
            error = String.valueOf(e.getMessage());
        }
        List<DynamicObject> attachmentLogs = new ArrayList<>();
        // Answer item i is the result for data entity i.
        for (int i = 0; i < req.getDataEntities().size(); i++) {
            // Without an answer, an empty object gives a null id, bill number and message.
            JSONObject target = saved == null ? new JSONObject() : saved.getJSONObject(i);
            Long tBillId = target.getLong("id");
            // A request-wide error overrides each item's own message; an item without a message
            // counts as saved.
            String message = error != null ? error : target.getString("message");
            if (tBillId != null) {
                result.getTargetBillIds().add(tBillId);
            }
            // The copy drops repeated ids, so each source bill gets one sync log per target
            // entity.
            for (Long sBillId : new LinkedHashSet<>(req.getDataEntities().get(i).getsBillIds())) {
                CtSourceBillReport report = reports.get(sBillId);
                // The JSON round trip copies the template, so the per-bill fields set below do not
                // carry into the next log.
                SyncLog syncLog = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(head), SyncLog.class);
                syncLog.setSbillId(sBillId);
                syncLog.setSbillNo(report.getBillNo());
                // 0 is written for a target bill that was not saved.
                syncLog.setTbillId(tBillId == null ? 0L : tBillId);
                syncLog.setTbillNo(target.getString("billno"));
                syncLog.setStatus(message == null ? SyncStatusEnum.S.getStatus() : SyncStatusEnum.F.getStatus());
                syncLog.setMessage(message);
                SSyncLogService.create().save(syncLog);
                if (message != null) {
                    report.setFailMessage(message);
                } else {
                    // Attachment sync is scheduled only for bills whose push succeeded.
                    attachmentLogs(rule, syncLog, reverse, attachmentLogs);
                }
            }
        }
        // All attachment logs of this rule are saved in one call before the files are synced from
        // them.
        SaveServiceHelper.save(attachmentLogs.toArray(new DynamicObject[0]));
        CtAttachmentConvertHelper.syncAttachmentFile(attachmentLogs);
        // Runs only when the request as a whole failed, and also covers bills that produced no
        // data entity and so were missed by the loop above.
        for (DynamicObject bill : error == null ? List.<DynamicObject>of() : bills) {
            reports.get(bill.getPkValue()).setFailMessage(error);
        }
    }

    /** Adds an attachment sync log for each panel of the rule's attachment map (read the other way in reverse) where the pushed bill holds attachments. */
    private static void attachmentLogs(CtConvertRuleElement rule, SyncLog syncLog, boolean reverse, List<DynamicObject> logs) {
        for (CtAttachmentPanelMapItem item : rule.getCtAttachmentPanelMapPolicy().getItems()) {
            // The panel on the pushed bill's side: the rule's source panel forward, its target
            // panel in reverse.
            String sPanel = reverse ? item.getTargetAttachmentPanel() : item.getSourceAttachmentPanel();
            // Attachments are looked up by the pushed bill's entity and its id as a string, within
            // that panel.
            QFilter[] filters = {new QFilter("billtype", "=", syncLog.getsEntityKey()), new QFilter("interid", "=", String.valueOf(syncLog.getSbillId())),
                    new QFilter("attachmentpanel", "=", sPanel)};
            // An item with a blank source panel is skipped in both directions, as is a panel that
            // holds no attachment on the bill.
            if (StringUtils.isBlank(item.getSourceAttachmentPanel()) || BusinessDataServiceHelper.load("bos_attachment", "id", filters).length == 0) {
                continue;
            }
            DynamicObject attachmentLog = BusinessDataServiceHelper.newDynamicObject("bos_ctbotp_attsynclog");
            attachmentLog.set("stenantcode", syncLog.getStenantCode());
            attachmentLog.set("saccountid", syncLog.getsAccountId());
            attachmentLog.set("sentitykey", syncLog.getsEntityKey());
            attachmentLog.set("sbillid", syncLog.getSbillId());
            attachmentLog.set("sattachmentpanel", sPanel);
            attachmentLog.set("ttenantcode", syncLog.getTtenantCode());
            attachmentLog.set("taccountid", syncLog.gettAccountId());
            attachmentLog.set("tentitykey", syncLog.gettEntityKey());
            attachmentLog.set("tbillid", syncLog.getTbillId());
            attachmentLog.set("tattachmentpanel", reverse ? item.getSourceAttachmentPanel() : item.getTargetAttachmentPanel());
            // Initial status set on every new attachment log; syncAttachmentFile works from these
            // logs.
            attachmentLog.set("status", "0");
            attachmentLog.set("createtime", TimeServiceHelper.now());
            logs.add(attachmentLog);
        }
    }

    /** The target bills of the source bills: one per group of the bill group-by fields, with a row per source row. */
    private static List<CtDataEntity> convert(CtConvertRuleElement rule, List<DynamicObject> bills) {
        // Rows are produced only for tEntry; mappings into any other target entry are ignored.
        String tEntry = targetEntry(rule);
        List<CtFieldMapItem> heads = new ArrayList<>();
        List<CtFieldMapItem> rows = new ArrayList<>();
        for (CtFieldMapItem item : rule.getCtFieldMapPolicy().getCtFieldMapItems()) {
            // Items split by target level: head items fill the target bill, row items fill each
            // target row.
            if (item.isValid() && HEAD.equals(item.getTargetEntityKeys())) {
                heads.add(item);
            } else if (item.isValid() && StringUtils.isNotBlank(tEntry) && (HEAD + "|" + tEntry).equals(item.getTargetEntityKeys())) {
                rows.add(item);
            }
        }
        boolean groupBills = rule.getCtGroupByPolicy().getGroupByMode() == CtGroupByMode.GroupByField;
        boolean groupRows = rule.getCtGroupByPolicy().getCtGroupByMode2() == CtGroupByMode.GroupByField;
        Map<String, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject bill : bills) {
            // A bill without a key, because grouping is off or no fields are set, gets its own
            // group of "#" plus its id and is never merged. With group-by field org, bills A and B
            // of org 5 both key "5|" and yield one target.
            String key = groupBills ? groupKey(context(bill, null), rule.getCtGroupByPolicy().getGroupByField()) : null;
            groups.computeIfAbsent(key == null ? "#" + bill.getPkValue() : key, k -> new ArrayList<>()).add(bill);
        }
        List<CtDataEntity> targets = new ArrayList<>();
        for (List<DynamicObject> group : groups.values()) {
            CtDataEntity target = new CtDataEntity();
            List<Map<String, Object>> contexts = new ArrayList<>();
            Map<String, CtDataEntity> targetRows = new LinkedHashMap<>();
            Map<CtDataEntity, List<Map<String, Object>>> rowContexts = new LinkedHashMap<>();
            for (DynamicObject bill : group) {
                contexts.add(context(bill, null));
                target.getsBillIds().add((Long) bill.getPkValue());
                // Without a target entry only head fields are mapped, and the bill's rows are not
                // read.
                if (StringUtils.isBlank(tEntry)) {
                    continue;
                }
                for (DynamicObject row : rows(rule, bill)) {
                    // Rows that fail the rule's filter do not reach the target.
                    if (!passes(rule, bill, row)) {
                        continue;
                    }
                    Map<String, Object> context = context(bill, row == bill ? null : row);
                    String key = groupRows ? groupKey(context, rule.getCtGroupByPolicy().getGroupByField2()) : null;
                    // Ungrouped rows key on the running row count ("#0", "#1"), so each source row
                    // becomes its own target row. Grouped rows with equal field values share one
                    // target row across all bills of the group.
                    CtDataEntity targetRow = targetRows.computeIfAbsent(key == null ? "#" + targetRows.size() : key, k -> new CtDataEntity());
                    // A merged row records each contributing bill and row id, so its sBillIds may
                    // repeat a bill.
                    targetRow.getsBillIds().add((Long) bill.getPkValue());
                    targetRow.getsIds().add((Long) row.getPkValue());
                    rowContexts.computeIfAbsent(targetRow, r -> new ArrayList<>()).add(context);
                }
            }
            // Head values are merged across every bill of the group by each item's sum type.
            fill(target, heads, contexts);
            // The bill type comes from the first bill of the group only; a group always holds at
            // least one bill.
            billType(rule, target, contexts.get(0));
            rowContexts.forEach((targetRow, rowContext) -> fill(targetRow, rows, rowContext));
            // The entry is added only when some row passed, so a target may carry no rows.
            if (!targetRows.isEmpty()) {
                target.getEntries().put(tEntry, new ArrayList<>(targetRows.values()));
            }
            targets.add(target);
        }
        return targets;
    }

    /**
     * The bills that the selected bills were pushed from, to be updated with their values over the source-field
     * mappings: the entry rows through their row links, the head only where the bill was pushed from one bill.
     */
    private static List<CtDataEntity> reverse(CtPushArgs args, CtConvertRuleElement rule, List<DynamicObject> bills,
            Map<Long, CtSourceBillReport> reports) {
        // The rule's source entry is where written-back rows land on the bills that were pushed
        // from.
        String sEntry = rule.getCtLinkEntityPolicy().getSourceEntryKey();
        String tEntry = targetEntry(rule);
        List<CtDataEntity> targets = new ArrayList<>();
        for (DynamicObject bill : bills) {
            Long billId = (Long) bill.getPkValue();
            CtEntityEntryInfo info = new CtEntityEntryInfo();
            info.setMainEntityKey(args.getSourceEntityNumber());
            // Asks the link service for row links of this bill's tEntry rows; each item pairs one
            // of its rows with the source bill and row it came from.
            info.setEntryKey(tEntry);
            info.setBillIds(List.of(billId));
            CtEntryLkUpReq req = new CtEntryLkUpReq();
            req.getCtEntityEntryInfos().add(info);
            List<CtLinkItem> rowLinks = CtBillLkServiceHelper.getCtEntryLkUp(req).getCtLinkItems();
            // Only links passed in the arguments are used, narrowed to those whose target is this
            // bill.
            List<CtBillLk> links = new ArrayList<>(args.getCtBillLks() == null ? List.of() : args.getCtBillLks());
            links.removeIf(link -> link.getTBillId() != billId);
            for (CtBillLk link : links) {
                // One data entity per upstream bill, addressed by that bill's id, so a bill merged
                // from three sources updates all three.
                CtDataEntity target = new CtDataEntity();
                target.setId(link.getSBillId());
                target.getsBillIds().add(billId);
                List<CtDataEntity> targetRows = new ArrayList<>();
                for (CtFieldMapItem item : rule.getCtFieldMapPolicy().getCtFieldMapItems()) {
                    // Only source-field mappings are reversed: the value of the mapped target
                    // field goes back into the source field key.
                    if (!item.isValid() || item.getCtFieldConvertType() != CtFieldConvertType.SourceField) {
                        continue;
                    }
                    // Head values go back only when there is a single upstream bill, since a
                    // merged head has no one source.
                    if (HEAD.equals(item.getTargetEntityKeys()) && links.size() == 1) {
                        target.getValues().put(item.getSourceFieldKey(), plain(bill.get(item.getTargetFieldKey())));
                    } else if ((HEAD + "|" + tEntry).equals(item.getTargetEntityKeys())) {
                        // i counts rows linked to this upstream bill. If rows r1 and r3 link to
                        // it, the first item creates entries for their source rows, and later
                        // items add values to the same two entries by position.
                        int i = 0;
                        for (DynamicObject row : bill.getDynamicObjectCollection(tEntry)) {
                            CtLinkItem rowLink = rowLinks.stream().filter(l -> l.gettId() == (Long) row.getPkValue()
                                    && l.getsBillId() == link.getSBillId()).findFirst().orElse(null);
                            if (rowLink != null) {
                                if (targetRows.size() <= i) {
                                    CtDataEntity targetRow = new CtDataEntity();
                                    targetRow.setId(rowLink.getsId());
                                    targetRows.add(targetRow);
                                }
                                targetRows.get(i++).getValues().put(item.getSourceFieldKey(), plain(row.get(item.getTargetFieldKey())));
                            }
                        }
                    }
                }
                if (!targetRows.isEmpty()) {
                    target.getEntries().put(sEntry, targetRows);
                }
                targets.add(target);
            }
            // A bill whose links yielded no data entity is failed here, and only bills with links
            // are sent.
            if (targets.stream().noneMatch(t -> t.getsBillIds().contains(billId))) {
                reports.get(billId).setFailMessage(ResManager.loadKDString("单据没有可反写的上游单据。", "CtConvertServiceHelper_5", BOS_CTBOTP));
            }
        }
        return targets;
    }

    /** The target entry that the rule maps rows into: its link entry if fields map into it, else the first one mapped into. */
    private static String targetEntry(CtConvertRuleElement rule) {
        String entry = null;
        for (CtFieldMapItem item : rule.getCtFieldMapPolicy().getCtFieldMapItems()) {
            // A null key becomes "null", one part, and is skipped. With billhead|entryA then
            // billhead|entryB and link entry entryB, entryB wins; without a link match the first,
            // entryA, is kept.
            String[] keys = String.valueOf(item.getTargetEntityKeys()).split("\\|");
            if (item.isValid() && keys.length == 2 && (entry == null || keys[1].equals(rule.getCtLinkEntityPolicy().getTargetEntryKey()))) {
                entry = keys[1];
            }
        }
        return entry;
    }

    /** Sets each mapped field of the target from its source contexts, merged by the item's sum type. */
    private static void fill(CtDataEntity target, List<CtFieldMapItem> items, List<Map<String, Object>> contexts) {
        // Each item gets one value per context, with references reduced to their ids, and merge
        // reduces these to one; a missing source value adds null.
        for (CtFieldMapItem item : items) {
            List<Object> values = new ArrayList<>();
            for (Map<String, Object> context : contexts) {
                values.add(plain(value(item, context)));
            }
            target.getValues().put(item.getTargetFieldKey(), merge(values, item.getCtFieldSumType()));
        }
    }

    /** The value of a mapped field for one source bill or row. */
    private static Object value(CtFieldMapItem item, Map<String, Object> context) {
        switch (item.getCtFieldConvertType()) {
            case SourceField:
                String key = item.getSourceFieldKey();
                // Only the part after the last dot is looked up, because context keys are plain
                // field names; e.g. entryentity.qty reads qty.
                return context.get(key.substring(key.lastIndexOf('.') + 1));
            case Formula:
                return eval(item.getFormula(), context);
            case ByCondition:
                CtCRValByCondition chosen = null;
                for (CtCRValByCondition condition : item.getValByConditions().getItems()) {
                    // The first default entry is kept as fallback while scanning; the first
                    // non-default entry whose condition holds, or that has none, wins at once.
                    if (condition.getSelectType() == CtCRValByConditionType.Default) {
                        chosen = chosen == null ? condition : chosen;
                    } else if (condition.getCtCRCondition() == null || Boolean.TRUE.equals(eval(condition.getCtCRCondition(), context))) {
                        chosen = condition;
                        break;
                    }
                }
                // When getIfconstant() is 1 the expression text itself is the value; otherwise it
                // is evaluated against the context.
                return chosen == null || chosen.getFormula() == null ? null
                        : chosen.getIfconstant() == 1 ? chosen.getFormula().getExpression() : eval(chosen.getFormula(), context);
            default:
                // Any other convert type gives the constant's expression text unevaluated.
                return item.getConstant().getExpression();
        }
    }

    /**
     * Blank expressions give null without parsing. A formula such as qty * price reads the current
     * head or row values by field key, and a parse error throws a JexlException, a
     * RuntimeException.
     */
    private static Object eval(CRFormula formula, Map<String, Object> context) {
        return formula == null || StringUtils.isBlank(formula.getExpression()) ? null
                : JEXL.createExpression(formula.getExpression()).evaluate(new MapContext(context));
    }

    /** The values of merged rows as one: the first, or their sum, average, largest or smallest. */
    private static Object merge(List<Object> values, CtFieldSumType sumType) {
        // First, an unset sum type or a single value return the first value as it is, even a
        // non-number.
        if (sumType == null || sumType == CtFieldSumType.First || values.size() == 1) {
            return values.get(0);
        }
        List<BigDecimal> numbers = new ArrayList<>();
        for (Object value : values) {
            // Nulls are skipped, so 10, null, 20 average to 15; a value that is not numeric makes
            // new BigDecimal throw NumberFormatException.
            if (value != null) {
                numbers.add(new BigDecimal(value.toString()));
            }
        }
        if (numbers.isEmpty()) {
            return null;
        }
        BigDecimal sum = numbers.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        switch (sumType) {
            case Sum:
                return sum;
            case Avg:
                // Ten decimal places, half up, then trailing zeros stripped: 1, 1, 2 give
                // 1.3333333333.
                return sum.divide(BigDecimal.valueOf(numbers.size()), 10, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
            case Max:
                return numbers.stream().max(Comparator.naturalOrder()).get();
            default:
                // Any other sum type takes the smallest.
                return numbers.stream().min(Comparator.naturalOrder()).get();
        }
    }

    /** The target bill type of the rule's bill-type map for the source bill's type (field billtype), if any. */
    private static void billType(CtConvertRuleElement rule, CtDataEntity target, Map<String, Object> context) {
        // A referenced bill type becomes its id and is compared as a string with the item's source
        // bill type id.
        Object sourceType = plain(context.get("billtype"));
        CtBillTypeMapItem found = null;
        for (CtBillTypeMapItem item : rule.getCtBillTypeMapPolicy().getItems()) {
            // A matching Spec item wins at once; otherwise the last non-Spec item marked Others is
            // kept, failing that the first non-Spec item.
            boolean spec = "Spec".equalsIgnoreCase(item.getSourceType());
            if (spec && sourceType != null && String.valueOf(item.getSourceBillTypeId()).equals(sourceType.toString())) {
                found = item;
                break;
            }
            found = !spec && (found == null || "Others".equalsIgnoreCase(item.getSourceType())) ? item : found;
        }
        // A target type id of 0 leaves billtype out of the values.
        if (found != null && found.getTargetBillTypeId() != 0) {
            target.getValues().put("billtype", found.getTargetBillTypeId());
        }
    }

    /** The values of the fields of the bill head, and of the entry row if given, by field key (base data by id). */
    private static Map<String, Object> context(DynamicObject bill, DynamicObject row) {
        // Head fields go in first, and row fields then overwrite head fields of the same name, so
        // in a row context a shared key reads the row's value.
        Map<String, Object> context = new HashMap<>();
        for (IDataEntityProperty prop : bill.getDataEntityType().getProperties().values()) {
            // Entry collections are left out; rows enter the context one at a time through row.
            if (!(prop instanceof EntryProp)) {
                context.put(prop.getName(), plain(bill.get(prop.getName())));
            }
        }
        if (row != null) {
            row.getValues().forEach((key, value) -> {
                // Skipping id and seq keeps any head id key as the head's value.
                if (!"id".equals(key) && !"seq".equals(key)) {
                    context.put(key, plain(value));
                }
            });
        }
        return context;
    }

    /**
     * Joins the listed field values, each followed by a bar: fields "org, currency" with values 5
     * and 7 give "5|7|". A blank list gives null, meaning no grouping. Null values read "null", so
     * bills missing a field still group together.
     */
    private static String groupKey(Map<String, Object> context, String fields) {
        if (StringUtils.isBlank(fields)) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (String field : fields.split(",")) {
            key.append(plain(context.get(field.trim()))).append('|');
        }
        return key.toString();
    }

    /** A referenced record as its id; other values as they are. */
    private static Object plain(Object value) {
        // Applied wherever values are compared, grouped or sent, so base data travels as its id
        // rather than as a whole record.
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
