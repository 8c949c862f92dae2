package kd.bos.entity.ctbotp.link;

/**
 * A bill link (bos_ctbotp_billlk): the source bill of a tenant that a target bill was made from. The fields are
 * named as the entity's, which the link service reads them from.
 */
public class CtBillLk {
    /**
     * No setters: fields are filled by their names, so renaming one breaks the fill.
     */
    private Long id;
    private String stenantcode;
    private String saccountid;
    private String sentitykey;
    /**
     * A primitive: a missing value reads as 0, while the Long id stays null.
     */
    private long sbillid;
    private String ttenantcode;
    private String taccountid;
    private String tentitykey;
    /**
     * Likewise 0 when missing.
     */
    private long tbillid;

    public Long getId() {
        return id;
    }

    public String getsTenantCode() {
        return stenantcode;
    }

    public String getsAccountId() {
        return saccountid;
    }

    public String getsEntityKey() {
        return sentitykey;
    }

    public long getSBillId() {
        return sbillid;
    }

    public String gettTenantCode() {
        return ttenantcode;
    }

    public String gettAccountId() {
        return taccountid;
    }

    public String gettEntityKey() {
        return tentitykey;
    }

    public long getTBillId() {
        return tbillid;
    }
}
