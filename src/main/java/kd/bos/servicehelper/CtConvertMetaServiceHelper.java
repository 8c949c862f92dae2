package kd.bos.servicehelper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ctbotp.CtConvertPath;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.DeleteRuleDto;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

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
