/*
 * Plain holder of five strings: a tenant code, an account by number and by id, and an entity by id
 * and name. All five are null until set.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * A tenant account and a bill or base-data entity of it, for the distribution-scheme check.
 */
public class DistributionSchemeDto {
    private String tenantCode;
    /**
     * The account is held both by number and by id. Nothing here keeps the two consistent, so a
     * reader must decide which one to trust.
     */
    private String accountNumber;
    private String acccountId;
    /**
     * The entity has an id and a name but no number, unlike the bill descriptions in
     * CtBotpEntityDto.
     */
    private String entityId;
    private String entityName;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAcccountId() {
        return acccountId;
    }

    public void setAcccountId(String acccountId) {
        this.acccountId = acccountId;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
