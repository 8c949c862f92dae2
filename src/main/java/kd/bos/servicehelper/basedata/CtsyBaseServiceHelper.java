package kd.bos.servicehelper.basedata;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Base data shared between tenants: the distribution schemes (entity ct_botp_distscheme) that hand a
 * base-data entity on to a tenant.
 */
public class CtsyBaseServiceHelper {

    /**
     * For every entity asked, whether a distribution scheme hands it on to the tenant.
     */
    public static Map<String, Boolean> hasDistributionScheme(String tenantCode, List<String> entityIds) {
        // Only entityid is loaded; a set folds several schemes for one entity into a single yes.
        Set<String> withScheme = new HashSet<>();
        QFilter[] filters = {new QFilter("tenantcode", "=", tenantCode), new QFilter("entityid", "in", entityIds)};
        for (DynamicObject scheme : BusinessDataServiceHelper.load("ct_botp_distscheme", "entityid", filters)) {
            withScheme.add(scheme.getString("entityid"));
        }
        // LinkedHashMap keeps the order of entityIds and every id asked gets an entry, false when
        // no scheme was found; duplicate ids end up as one key.
        Map<String, Boolean> flags = new LinkedHashMap<>();
        for (String entityId : entityIds) {
            flags.put(entityId, withScheme.contains(entityId));
        }
        return flags;
    }
}
