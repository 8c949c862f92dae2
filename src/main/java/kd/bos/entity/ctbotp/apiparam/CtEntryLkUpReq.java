/*
 * Carries a GETCTENTRYLKUP request. Three t-prefixed strings (tenant code, account id, entity key)
 * name one tenant account's entity, and a list holds one CtEntityEntryInfo per entry whose rows
 * are asked about. The strings are null until set. The list starts empty.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

/**
 * The request of the GETCTENTRYLKUP API: entry rows of a tenant account's bills whose source rows are wanted.
 */
public class CtEntryLkUpReq {
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private List<CtEntityEntryInfo> ctEntityEntryInfos = new ArrayList<>();

    /**
     * The accessors keep the field's t prefix after get and set, as in gettTenantCode. Bean
     * property names derived from them therefore start with t, and renaming an accessor changes
     * that name.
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

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public List<CtEntityEntryInfo> getCtEntityEntryInfos() {
        return ctEntityEntryInfos;
    }

    public void setCtEntityEntryInfos(List<CtEntityEntryInfo> ctEntityEntryInfos) {
        this.ctEntityEntryInfos = ctEntityEntryInfos;
    }
}
