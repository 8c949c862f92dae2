package kd.bos.entity.ctbotp.link;

/**
 * One link row: a source row (bill id, row id, its entity key and table id) and the target row made from it.
 * The row id of a bill head is the bill id.
 */
public class CtLinkItem {
    private long sBillId;
    /**
     * For a bill head row it equals sBillId: head link of bill 100 has sBillId 100 and sId 100.
     */
    private long sId;
    private String sLkEntityKey;
    /**
     * A primitive, so 0 when never set.
     */
    private long sLkTableId;
    private long tBillId;
    /**
     * Same rule as sId: for a target bill head it equals tBillId.
     */
    private long tId;
    private String tLkEntityKey;
    /**
     * Likewise 0 when never set.
     */
    private long tLkTableId;

    public long getsBillId() {
        return sBillId;
    }

    public void setsBillId(long sBillId) {
        this.sBillId = sBillId;
    }

    public long getsId() {
        return sId;
    }

    public void setsId(long sId) {
        this.sId = sId;
    }

    public String getsLkEntityKey() {
        return sLkEntityKey;
    }

    public void setsLkEntityKey(String sLkEntityKey) {
        this.sLkEntityKey = sLkEntityKey;
    }

    public long getsLkTableId() {
        return sLkTableId;
    }

    public void setsLkTableId(long sLkTableId) {
        this.sLkTableId = sLkTableId;
    }

    public long gettBillId() {
        return tBillId;
    }

    public void settBillId(long tBillId) {
        this.tBillId = tBillId;
    }

    public long gettId() {
        return tId;
    }

    public void settId(long tId) {
        this.tId = tId;
    }

    public String gettLkEntityKey() {
        return tLkEntityKey;
    }

    public void settLkEntityKey(String tLkEntityKey) {
        this.tLkEntityKey = tLkEntityKey;
    }

    public long gettLkTableId() {
        return tLkTableId;
    }

    public void settLkTableId(long tLkTableId) {
        this.tLkTableId = tLkTableId;
    }
}
