/*
 * Immutable pair of a tenant code and an account id, set once by the constructor and only read
 * afterwards.
 */
package kd.bos.entity.ctbotp.tenant;

/**
 * A tenant code and account id.
 */
public class TenantInfo {
    private final String tenantId;
    private final String accountId;

    public TenantInfo(String tenantId, String accountId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
