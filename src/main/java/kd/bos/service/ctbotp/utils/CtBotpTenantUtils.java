package kd.bos.service.ctbotp.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.tenant.TenantInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The tenant accounts this tenant knows: tenant code, account id and number, name and URL.
 */
public class CtBotpTenantUtils {

    private static final String ENTITY_TENANT = "ct_botp_tenant";

    /**
     * The tenant account record of the tenant code and account id; null if there is none.
     */
    public static DynamicObject getTenantInfoById(String tenantId, String accountId) {
        QFilter[] filters = {new QFilter("tenantid", "=", tenantId), new QFilter("accountid", "=", accountId)};
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_TENANT, filters);
    }

    /**
     * The group tenant account (the record marked isgroup); blank codes if none is marked.
     */
    public static TenantInfo getGroupTenantInfo() {
        QFilter[] filters = {new QFilter("isgroup", "=", true)};
        DynamicObject tenant = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_TENANT, filters);
        if (tenant == null) {
            return new TenantInfo("", "");
        }
        return new TenantInfo(tenant.getString("tenantid"), tenant.getString("accountid"));
    }
}
