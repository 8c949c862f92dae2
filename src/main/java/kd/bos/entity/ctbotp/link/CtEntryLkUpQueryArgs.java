/*
 * Names, as mutable fields with getters and setters, the target side of an entry-level upstream
 * lookup: the tenant and account, the bill's main entity key with the entry key under it, and the
 * bill ids and entry row ids to look up. Both lists start null rather than empty, so a reader must
 * check for null before iterating.
 */
package kd.bos.entity.ctbotp.link;

import java.util.List;

/**
 * Which entry rows of a tenant account's bills to find the upstream rows of.
 */
public class CtEntryLkUpQueryArgs {
    private String tTenantCode;
    private String tAccountId;
    private String tMainEntityKey;
    private String tEntryKey;
    /**
     * Stored as passed, not copied; the getter returns that same list.
     */
    private List<Long> tBillIds;
    /**
     * Also null until set, and held by reference like tBillIds.
     */
    private List<Long> tEntryIds;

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

    public String gettMainEntityKey() {
        return tMainEntityKey;
    }

    public void settMainEntityKey(String tMainEntityKey) {
        this.tMainEntityKey = tMainEntityKey;
    }

    public String gettEntryKey() {
        return tEntryKey;
    }

    public void settEntryKey(String tEntryKey) {
        this.tEntryKey = tEntryKey;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }

    public List<Long> gettEntryIds() {
        return tEntryIds;
    }

    public void settEntryIds(List<Long> tEntryIds) {
        this.tEntryIds = tEntryIds;
    }
}
