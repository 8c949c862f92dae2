package kd.bos.entity.ctbotp.syncdata;

/**
 * The sync status of one rule version on the source and target tenant: "A" sent, "S" synced, "F" failed.
 */
public class SyncRuleRecord {
    /**
     * Plain strings: nothing here limits them to "A", "S" or "F", and both may be null.
     */
    private String sourceStatus;
    private String targetStatus;

    public String getSourceStatus() {
        return sourceStatus;
    }

    public void setSourceStatus(String sourceStatus) {
        this.sourceStatus = sourceStatus;
    }

    public String getTargetStatus() {
        return targetStatus;
    }

    public void setTargetStatus(String targetStatus) {
        this.targetStatus = targetStatus;
    }
}
