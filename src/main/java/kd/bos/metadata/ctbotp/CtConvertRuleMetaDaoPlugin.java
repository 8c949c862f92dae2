package kd.bos.metadata.ctbotp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * Storage steps of a rule beyond its content.
 */
public class CtConvertRuleMetaDaoPlugin {

    /**
     * Gives the rule the source and target tenant, account id and account number of its tenant path
     * and stores it with the version ids it has. A rule whose path is not found keeps its tenants.
     */
    public static void saveTenantInfo(CtConvertRuleMetadata meta) {
        CtConvertRuleElement element = meta.getRuleElement();
        DynamicObject path = CtTenantPathUtils.getTenantPath(element.getTenantPath());
        // Nothing is stored when the path is not found.
        if (path == null) {
            return;
        }
        // Both tenant references must be set on a found path; a null one fails here with a
        // NullPointerException.
        DynamicObject source = (DynamicObject) path.get("sourcetenant");
        DynamicObject target = (DynamicObject) path.get("targettenant");
        element.setSourceTenant(source.getString("tenantid"));
        // The account id goes into the element's data-center fields.
        element.setSourceDataCenter(source.getString("accountid"));
        element.setSourceAccountNumber(source.getString("accountnumber"));
        element.setTargetTenant(target.getString("tenantid"));
        element.setTargetDataCenter(target.getString("accountid"));
        element.setTargetAccountNumber(target.getString("accountnumber"));
        // Stored only after all six fields are set.
        CtConvertMetaServiceHelper.store(meta);
    }
}
