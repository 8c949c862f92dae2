package kd.bos.entity.ctbotp.syncdata;

import java.util.HashSet;
import java.util.Set;

/**
 * The answer of the SYNCRULE API: whether it succeeded and the rule versions it took.
 */
public class SyncRuleResult {
    private boolean success;
    /**
     * Starts empty, but setVerIds can put null; the getter returns the set itself, not a copy.
     */
    private Set<Long> verIds = new HashSet<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Set<Long> getVerIds() {
        return verIds;
    }

    public void setVerIds(Set<Long> verIds) {
        this.verIds = verIds;
    }
}
