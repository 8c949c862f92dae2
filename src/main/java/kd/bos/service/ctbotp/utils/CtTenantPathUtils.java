package kd.bos.service.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Tenant paths: a source tenant account and a target tenant account, by number.
 */
public class CtTenantPathUtils {

    private static final String ENTITY_TENANTPATH = "ct_botp_tenantpath";

    /**
     * The tenant path with the number, its sourcetenant and targettenant loaded; null if there is none.
     */
    public static DynamicObject getTenantPath(String number) {
        QFilter[] filters = {new QFilter("number", "=", number)};
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_TENANTPATH, filters);
    }
}
