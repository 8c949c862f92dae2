package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

/**
 * Rows of one entry of a bill to look up: the bill ids and the entry row ids (none: every row of the bills).
 */
public class CtEntityEntryInfo {
    private String mainEntityKey;
    private String entryKey;
    /**
     * The ids of bills of mainEntityKey; entryKey names the entry within those bills.
     */
    private List<Long> billIds;
    /**
     * Null or empty means every row of the listed bills, per the class comment.
     */
    private List<Long> entryIds;

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    public void setMainEntityKey(String mainEntityKey) {
        this.mainEntityKey = mainEntityKey;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }

    public List<Long> getEntryIds() {
        return entryIds;
    }

    public void setEntryIds(List<Long> entryIds) {
        this.entryIds = entryIds;
    }
}
