package kd.bos.entity.ctbotp.runtime;

/**
 * A rule that a push can use, with the direction (SyncTypeEnum value) it syncs in.
 */
public class CtConvertOpRule {
    private String ruleId;
    private String ruleName;
    /**
     * Held as text; any string is taken here, not only a SyncTypeEnum value.
     */
    private String syncType;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }
}
