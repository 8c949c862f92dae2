/*
 * Groups one batch of link rows under a single source side and a single target side. The
 * s-prefixed fields name the source tenant, account, entity key and table id, the t-prefixed
 * fields the target ones, and every CtLinkItem in the list is read against those two sides. The
 * object is a mutable holder with getters and setters only.
 */
package kd.bos.entity.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

/**
 * Links to add between a source bill (s) and a target bill (t) of two tenant accounts; the rows are the link items.
 */
public class CtAddLinkArgs {
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    /**
     * Primitive long, so it reads 0 until set and has no null to mark it absent.
     */
    private long sTableId;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    /**
     * Same as sTableId: 0 until set.
     */
    private long tTableId;
    /**
     * Starts empty and non-null; setCtLinkItems replaces the list, and getCtLinkItems returns the
     * live list, so items can be added through it.
     */
    private List<CtLinkItem> ctLinkItems = new ArrayList<>();

    public String getsTenantCode() {
        return sTenantCode;
    }

    public void setsTenantCode(String sTenantCode) {
        this.sTenantCode = sTenantCode;
    }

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

    public long getsTableId() {
        return sTableId;
    }

    public void setsTableId(long sTableId) {
        this.sTableId = sTableId;
    }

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

    public long gettTableId() {
        return tTableId;
    }

    public void settTableId(long tTableId) {
        this.tTableId = tTableId;
    }

    public List<CtLinkItem> getCtLinkItems() {
        return ctLinkItems;
    }

    public void setCtLinkItems(List<CtLinkItem> ctLinkItems) {
        this.ctLinkItems = ctLinkItems;
    }
}
