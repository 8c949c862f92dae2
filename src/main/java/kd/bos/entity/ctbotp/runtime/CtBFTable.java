/*
 * Identifies a bill table by tenant, account and main entity key as an immutable value. All three
 * fields are final and set only in the constructor, and equals and hashCode use exactly those
 * three, so two instances with the same three strings act as the same map key.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.Objects;

/**
 * A bill of a tenant account: the tenant, the account and the bill's main entity key.
 */
public class CtBFTable {
    private final String tenantId;
    private final String accountId;
    private final String mainEntityKey;

    public CtBFTable(String tenantId, String accountId, String mainEntityKey) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.mainEntityKey = mainEntityKey;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    @Override
    public boolean equals(Object o) {
        // Each part is compared with Objects.equals, so a null part matches only a null part in
        // the same position.
        return o instanceof CtBFTable && Objects.equals(tenantId, ((CtBFTable) o).tenantId)
                && Objects.equals(accountId, ((CtBFTable) o).accountId) && Objects.equals(mainEntityKey, ((CtBFTable) o).mainEntityKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, accountId, mainEntityKey);
    }
}
