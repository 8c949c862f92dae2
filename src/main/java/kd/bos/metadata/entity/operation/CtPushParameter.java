/*
 * Carries the settings of one cross-tenant push as bean properties. The three Boolean flags start
 * as false, but their setters accept null, so a reader of isHasRight or isMustSelectRule can get
 * null back.
 */
package kd.bos.metadata.entity.operation;

/**
 * The parameter of a bill's cross-tenant push operation (ctpush): the target tenant, account, bill
 * and rule to push with, the sync type, and whether the push runs without its options form.
 */
public class CtPushParameter {
    private Boolean hidePushForm = false;
    private String targetBill;
    private String ruleId;
    private String tTenantCode;
    private String tAccountId;
    private String syncType;
    private Boolean hasRight = false;
    private Boolean mustSelectRule = false;

    public Boolean getHidePushForm() {
        return hidePushForm;
    }

    public void setHidePushForm(Boolean hidePushForm) {
        this.hidePushForm = hidePushForm;
    }

    public String getTargetBill() {
        return targetBill;
    }

    public void setTargetBill(String targetBill) {
        this.targetBill = targetBill;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * The accessors keep the field's lower-case t after get or set, as in gettTenantCode and
     * settTenantCode, so property-based readers see the name tTenantCode.
     */
    public String gettTenantCode() {
        return tTenantCode;
    }

    public void settTenantCode(String tTenantCode) {
        this.tTenantCode = tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    /**
     * Returns the Boolean object rather than a primitive, so a flag set to null stays null here.
     */
    public Boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(Boolean hasRight) {
        this.hasRight = hasRight;
    }

    public Boolean isMustSelectRule() {
        return mustSelectRule;
    }

    public void setMustSelectRule(Boolean mustSelectRule) {
        this.mustSelectRule = mustSelectRule;
    }
}
