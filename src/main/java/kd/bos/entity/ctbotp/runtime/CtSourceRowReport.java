package kd.bos.entity.ctbotp.runtime;

/**
 * The failure of one source row of a push.
 */
public class CtSourceRowReport {
    /**
     * Only read in this class; a report made here leaves it null.
     */
    private String failMessage;

    public String getFailMessage() {
        return failMessage;
    }
}
