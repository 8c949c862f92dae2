/*
 * Describes one convert path as plain strings: the source tenant, account and bill with its app,
 * the same for the target, and one further app id. All values stay null until set and no setter
 * checks them, so a path is only as complete as the code that fills it.
 */
package kd.bos.entity.ctbotp;

/**
 * A convert path: a source bill on one tenant and account to a target bill on another, with their apps.
 */
public class CtConvertPath {
    /**
     * The source side: tenant, account id and bill number, with the bill and its app each stored
     * by key and by display name.
     */
    private String sourceTenant;
    /**
     * A string id, unlike the account number the rule element keeps; no conversion between the two
     * is done here.
     */
    private String sourceAccountId;
    private String sourceEntityNumber;
    private String sourceEntityName;
    private String sourceBizAppId;
    private String sourceBizAppName;
    /**
     * The target side, laid out the same way as the source fields above, so both ends of a path
     * can be shown with their names.
     */
    private String targetTenant;
    private String targetAccountId;
    private String targetEntityNumber;
    private String targetEntityName;
    private String targetBizAppId;
    private String targetBizAppName;
    /**
     * Kept apart from the source and target app ids; nothing in this class ties it to either of
     * them or fills it from them.
     */
    private String bizAppId;

    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    public String getSourceAccountId() {
        return sourceAccountId;
    }

    public void setSourceAccountId(String sourceAccountId) {
        this.sourceAccountId = sourceAccountId;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(String sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getSourceBizAppId() {
        return sourceBizAppId;
    }

    public void setSourceBizAppId(String sourceBizAppId) {
        this.sourceBizAppId = sourceBizAppId;
    }

    public String getSourceBizAppName() {
        return sourceBizAppName;
    }

    public void setSourceBizAppName(String sourceBizAppName) {
        this.sourceBizAppName = sourceBizAppName;
    }

    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    public String getTargetAccountId() {
        return targetAccountId;
    }

    public void setTargetAccountId(String targetAccountId) {
        this.targetAccountId = targetAccountId;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public String getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(String targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public String getTargetBizAppId() {
        return targetBizAppId;
    }

    public void setTargetBizAppId(String targetBizAppId) {
        this.targetBizAppId = targetBizAppId;
    }

    public String getTargetBizAppName() {
        return targetBizAppName;
    }

    public void setTargetBizAppName(String targetBizAppName) {
        this.targetBizAppName = targetBizAppName;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }
}
