package kd.bos.entity.ctbotp.constants;

/**
 * The status of a bill link (bos_ctbotp_billlk): A when the target side has written it.
 */
public enum BillLkStatusEnum {
    A("A");

    private final String status;

    BillLkStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
