package kd.bos.entity.ctbotp.apiparam;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ctbotp.link.CtBillIdLink;

/**
 * Sync routes to record (ADDSYNCROUTE): a source bill (s) of one tenant account and a target bill (t) of another,
 * with the pairs of bill ids that the target made from the source.
 */
public class CtSyncRouteArgs {
    /**
     * s marks the source side and t the target side; stenantCode and ttenantCode are all lowercase
     * after the prefix, which is why their accessors read getStenantCode and getTtenantCode.
     */
    private String stenantCode;
    private String sAccountId;
    private String sEntityKey;
    private String ttenantCode;
    private String tAccountId;
    private String tEntityKey;
    private List<CtBillIdLink> billIdLinks = new ArrayList<>();

    public String getStenantCode() {
        return stenantCode;
    }

    public void setStenantCode(String stenantCode) {
        this.stenantCode = stenantCode;
    }

    /**
     * By contrast, sAccountId keeps its prefix lowercase in getsAccountId, so the bean property
     * stays sAccountId; the two styles must stay as they are.
     */
    public String getsAccountId() {
        return sAccountId;
    }

    public void setsAccountId(String sAccountId) {
        this.sAccountId = sAccountId;
    }

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public String getTtenantCode() {
        return ttenantCode;
    }

    public void setTtenantCode(String ttenantCode) {
        this.ttenantCode = ttenantCode;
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

    public List<CtBillIdLink> getBillIdLinks() {
        return billIdLinks;
    }

    /**
     * Replaces the default empty list; passing null removes it.
     */
    public void setBillIdLinks(List<CtBillIdLink> billIdLinks) {
        this.billIdLinks = billIdLinks;
    }
}
