package kd.bos.entity.ctbotp.constants;

/**
 * The status of a bill link (bos_ctbotp_billlk): A when the target side has written it, B once the status task
 * has found its target bill saved.
 */
public enum BillLkStatusEnum {
    /**
     * Each code equals its constant's name; compare stored codes with getStatus so a renamed
     * constant keeps its code.
     */
    A("A"),
    B("B");

    private final String status;

    BillLkStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
