package kd.bos.servicehelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ctbotp.CtConvertBill;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.dto.DeleteRuleDto;
import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleTemplate;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;

/**
 * The cross-tenant convert rules of this tenant (entity ct_botp_crlist, table T_CTBOTP_ConvertRule).
 */
public class CtConvertMetaServiceHelper {

    private static final String ENTITY_RULE = "ct_botp_crlist";
    private static final String BOS_CTBOTP = "bos-ctbotp-mservice";

    /**
     * One path for each distinct source (tenant, account, bill) and target (tenant, account, bill) of
     * the stored rules, in the order of the first rule of each.
     */
    public static List<CtConvertPath> loadAllConvertPaths() {
        Map<String, CtConvertPath> paths = new LinkedHashMap<>();
        for (DynamicObject rule : BusinessDataServiceHelper.load(ENTITY_RULE, "", null)) {
            String key = String.join("|", rule.getString("sourcetenant"), rule.getString("sourcedatacenter"),
                    rule.getString("sourceentitynumber"), rule.getString("targettenant"),
                    rule.getString("targetdatacenter"), rule.getString("targetentitynumber"));
            if (paths.containsKey(key)) {
                continue;
            }
            CtConvertPath path = new CtConvertPath();
            path.setSourceTenant(rule.getString("sourcetenant"));
            path.setSourceAccountId(rule.getString("sourcedatacenter"));
            path.setSourceEntityNumber(rule.getString("sourceentitynumber"));
            path.setSourceEntityName(rule.getString("sourceentityname"));
            path.setSourceBizAppId(rule.getString("sourcebizappid"));
            path.setSourceBizAppName(rule.getString("sbizappname"));
            path.setTargetTenant(rule.getString("targettenant"));
            path.setTargetAccountId(rule.getString("targetdatacenter"));
            path.setTargetEntityNumber(rule.getString("targetentitynumber"));
            path.setTargetEntityName(rule.getString("targetentityname"));
            path.setTargetBizAppId(rule.getString("targetbizappid"));
            path.setTargetBizAppName(rule.getString("tbizappname"));
            path.setBizAppId(rule.getString("targetbizappid"));
            paths.put(key, path);
        }
        return new ArrayList<>(paths.values());
    }

    /**
     * Deletes the rules of the path: first through DELETERULES on the source tenant (if the source bill
     * exists there) and on the target tenant (if the target bill exists there), then here. Answers
     * {success, message}; a failed remote delete leaves the rules here in place.
     */
    public static Map<String, Object> delete(CtConvertPath path, boolean existSourceEntity, boolean existTargetEntity) {
        QFilter[] filters = {new QFilter("sourcetenant", "=", path.getSourceTenant()),
                new QFilter("sourcedatacenter", "=", path.getSourceAccountId()),
                new QFilter("sourceentitynumber", "=", path.getSourceEntityNumber()),
                new QFilter("targettenant", "=", path.getTargetTenant()),
                new QFilter("targetdatacenter", "=", path.getTargetAccountId()),
                new QFilter("targetentitynumber", "=", path.getTargetEntityNumber())};
        List<String> ruleIds = new ArrayList<>();
        for (DynamicObject rule : BusinessDataServiceHelper.load(ENTITY_RULE, "id", filters)) {
            ruleIds.add(rule.getString("id"));
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", false);
        if (!ruleIds.isEmpty()) {
            if ((existSourceEntity && !deleteRemoteRules(path.getSourceTenant(), path.getSourceAccountId(), ruleIds, result))
                    || (existTargetEntity && !deleteRemoteRules(path.getTargetTenant(), path.getTargetAccountId(), ruleIds, result))) {
                return result;
            }
            delete(ruleIds.toArray(new String[0]));
        }
        result.put("success", true);
        result.put("message", String.format(ResManager.loadKDString("已删除%d条转换规则。", "CtConvertMetaServiceHelper_1",
                BOS_CTBOTP), ruleIds.size()));
        return result;
    }

    /**
     * Deletes the rules with the ids here.
     */
    public static void delete(String[] ruleIds) {
        for (String ruleId : ruleIds) {
            SqlParameter[] params = {new SqlParameter(":FID", Types.VARCHAR, ruleId)};
            DB.execute(DBRoute.base, "DELETE FROM T_CTBOTP_ConvertRule WHERE FID = ?", params);
        }
    }

    /**
     * The stored rules from the source bill to the target bill, in a list the caller may change.
     */
    public static List<CtConvertRuleMetadata> loadMetas(String sourceBill, String targetBill) {
        QFilter[] filters = {new QFilter("sourceentitynumber", "=", sourceBill), new QFilter("targetentitynumber", "=", targetBill)};
        List<CtConvertRuleMetadata> rules = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY_RULE, "", filters)) {
            rules.add(toMeta(row));
        }
        return rules;
    }

    /**
     * The stored rules from the source bill of the source tenant account to the target bill of the
     * target tenant account.
     */
    public static List<CtConvertRuleMetadata> loadMetas(String sourceTenant, String sourceDataCenter, String sourceBill,
            String targetTenant, String targetDataCenter, String targetBill) {
        QFilter[] filters = {new QFilter("sourcetenant", "=", sourceTenant), new QFilter("sourcedatacenter", "=", sourceDataCenter),
                new QFilter("sourceentitynumber", "=", sourceBill), new QFilter("targettenant", "=", targetTenant),
                new QFilter("targetdatacenter", "=", targetDataCenter), new QFilter("targetentitynumber", "=", targetBill)};
        List<CtConvertRuleMetadata> rules = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY_RULE, "", filters)) {
            rules.add(toMeta(row));
        }
        return rules;
    }

    /**
     * The stored rules with the ids; fromCache as in loadMeta.
     */
    public static List<CtConvertRuleMetadata> batchLoadMeta(String[] ruleIds, boolean fromCache) {
        List<CtConvertRuleMetadata> rules = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(ENTITY_RULE, "", new QFilter[]{new QFilter("id", "in", ruleIds)})) {
            rules.add(toMeta(row));
        }
        return rules;
    }

    /**
     * The tenants, accounts, bills and rules that the stored rules reach from the bill of the tenant
     * account: forward to the target of each rule from it, reverse to the source of each rule to it.
     */
    public static List<CtTenantData> loadTenantDatas(String tenantId, String accountId, String entityNumber) {
        Map<String, CtTenantData> tenants = new LinkedHashMap<>();
        for (DynamicObject rule : BusinessDataServiceHelper.load(ENTITY_RULE, "", null)) {
            boolean forward = isEnd(rule, "source", tenantId, accountId, entityNumber);
            if (!forward && !isEnd(rule, "target", tenantId, accountId, entityNumber)) {
                continue;
            }
            String side = forward ? "target" : "source";
            String tenant = rule.getString(side + "tenant");
            String account = rule.getString(side + "datacenter");
            CtTenantData tenantData = tenants.computeIfAbsent(tenant, t -> {
                DynamicObject record = CtBotpTenantUtils.getTenantInfoById(t, account);
                CtTenantData data = new CtTenantData();
                data.setTenantNumber(t);
                data.setTenantName(record == null ? t : record.getString("name"));
                return data;
            });
            CtDataCenter dataCenter = tenantData.getDataCenter().computeIfAbsent(account, a -> {
                CtDataCenter data = new CtDataCenter();
                data.setDataCenterNumber(a);
                data.setDataCenterName(StringUtils.isBlank(rule.getString(side + "accountnumber")) ? a : rule.getString(side + "accountnumber"));
                return data;
            });
            CtConvertBill bill = dataCenter.getBills().computeIfAbsent(rule.getString(side + "entitynumber"), b -> {
                CtConvertBill data = new CtConvertBill();
                data.setEntityNumber(b);
                data.setEntityName(rule.getString(side + "entityname"));
                return data;
            });
            CtConvertOpRule opRule = new CtConvertOpRule();
            opRule.setRuleId(rule.getString("id"));
            opRule.setRuleName(rule.getString("name"));
            opRule.setSyncType((forward ? SyncTypeEnum.FORWARD : SyncTypeEnum.REVERSE).getValue());
            bill.getRules().add(opRule);
        }
        return new ArrayList<>(tenants.values());
    }

    private static boolean isEnd(DynamicObject rule, String side, String tenantId, String accountId, String entityNumber) {
        return StringUtils.equals(tenantId, rule.getString(side + "tenant")) && StringUtils.equals(accountId, rule.getString(side + "datacenter"))
                && StringUtils.equals(entityNumber, rule.getString(side + "entitynumber"));
    }

    /**
     * The stored rule with the id, read over its parent rules; null if there is none. The rule
     * table is always read, whether fromCache is set or not.
     */
    public static CtConvertRuleMetadata loadMeta(String ruleId, boolean fromCache) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(ENTITY_RULE, "", new QFilter[]{new QFilter("id", "=", ruleId)});
        return rows.length == 0 ? null : toMeta(rows[0]);
    }

    /**
     * Stores the rule as a new version: the rule (an extension: its extension version) gets a
     * fresh version id.
     */
    public static void save(CtConvertRuleMetadata rule) {
        if ("2".equals(rule.getDevType())) {
            rule.getRuleElement().setExtVerId(DB.genGlobalLongId());
        } else {
            rule.getRuleElement().setCurrentVerId(DB.genGlobalLongId());
        }
        store(rule);
    }

    /**
     * Stores the rule with the version ids it has: its XML against its stored parent, its lineage
     * (a rule of no app belongs to its target bill's app) and the columns the rule list shows.
     */
    public static void store(CtConvertRuleMetadata rule) {
        CtConvertRuleElement element = rule.getRuleElement();
        CtConvertRuleMetadata parent = StringUtils.isBlank(rule.getParentId()) ? null : loadMeta(rule.getParentId(), false);
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ENTITY_RULE);
        row.set("id", rule.getId());
        row.set("name", text(element.getName()));
        row.set("enabled", element.isEnabled() ? "1" : "0");
        row.set("parentid", rule.getParentId());
        row.set("masterid", rule.getMasterId());
        row.set("inheritpath", rule.getInheritPath());
        row.set("type", rule.getDevType());
        row.set("isv", rule.getIsv());
        row.set("bizappid", StringUtils.isBlank(rule.getBizappId()) ? element.gettBizAppId() : rule.getBizappId());
        row.set("createdate", rule.getCreateDate());
        row.set("modifierid", rule.getModifierId());
        row.set("modifydate", rule.getModifyDate());
        row.set("tenantpath", element.getTenantPath());
        row.set("sourcetenant", element.getSourceTenant());
        row.set("sourcedatacenter", element.getSourceDataCenter());
        row.set("sourceaccountnumber", element.getSourceAccountNumber());
        row.set("sourceentitynumber", element.getSourceEntityNumber());
        row.set("sourceentityname", text(element.getSourceEntityName()));
        row.set("sourcebizappid", element.getsBizAppId());
        row.set("sbizappname", text(element.getsBizAppName()));
        row.set("targettenant", element.getTargetTenant());
        row.set("targetdatacenter", element.getTargetDataCenter());
        row.set("targetaccountnumber", element.getTargetAccountNumber());
        row.set("targetentitynumber", element.getTargetEntityNumber());
        row.set("targetentityname", text(element.getTargetEntityName()));
        row.set("targetbizappid", element.gettBizAppId());
        row.set("tbizappname", text(element.gettBizAppName()));
        row.set("data", new CtConvertRuleTemplate().buildDiffXml(rule, parent, false));
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * The link set of the bill, from its metadata.
     */
    public static CtLinkSetElement loadCtLinkSet(String entityNumber) {
        return EntityMetadataCache.getCtLinkSet(entityNumber);
    }

    private static CtConvertRuleMetadata toMeta(DynamicObject row) {
        String parentId = row.getString("parentid");
        CtConvertRuleMetadata parent = StringUtils.isBlank(parentId) ? null : loadMeta(parentId, false);
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().getMetadata(row.getString("data"), parent);
        rule.setId(row.getString("id"));
        rule.setParentId(parentId);
        rule.setMasterId(row.getString("masterid"));
        rule.setInheritPath(row.getString("inheritpath"));
        rule.setDevType(row.getString("type"));
        rule.setIsv(row.getString("isv"));
        rule.setBizappId(row.getString("bizappid"));
        rule.setCreateDate(row.getDate("createdate"));
        rule.setModifierId(row.getString("modifierid"));
        rule.setModifyDate(row.getDate("modifydate"));
        return rule;
    }

    private static String text(LocaleString value) {
        return value == null ? null : value.toString();
    }

    private static boolean deleteRemoteRules(String tenant, String accountId, List<String> ruleIds, Map<String, Object> result) {
        DeleteRuleDto deleteRuleDto = new DeleteRuleDto();
        deleteRuleDto.setDelRuleIds(ruleIds);
        String answer = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.DELETERULES, SerializationUtils.toJsonString(deleteRuleDto));
        Map<?, ?> openApiResult = SerializationUtils.fromJsonString(answer, Map.class);
        if (Boolean.TRUE.equals(openApiResult.get("status")) && "0".equals(openApiResult.get("errorCode"))) {
            return true;
        }
        result.put("message", String.format(ResManager.loadKDString("删除租户%1$s的转换规则失败：%2$s", "CtConvertMetaServiceHelper_0",
                BOS_CTBOTP), tenant + ":" + accountId, openApiResult.get("message")));
        return false;
    }
}
