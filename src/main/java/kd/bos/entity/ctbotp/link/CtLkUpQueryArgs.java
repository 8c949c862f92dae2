/*
 * Names the bills to query upstream links for: the target tenant, account and entity key plus a
 * list of bill ids, all as mutable fields with getters and setters. The id list starts null, not
 * empty, and the setter keeps the caller's list rather than a copy.
 */
package kd.bos.entity.ctbotp.link;

import java.util.List;

/**
 * Which bills of a tenant account to find the upstream links of.
 */
public class CtLkUpQueryArgs {
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private List<Long> tBillIds;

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

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }
}
