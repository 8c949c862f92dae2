package kd.bos.entity.ctbotp.constants;

/**
 * The delete status of a bill link (bos_ctbotp_billlk): B while its target bill is being deleted, C once the
 * delete-status task has found the bill gone.
 */
public enum BillLkDelStatusEnum {
    /**
     * B here is not BillLkStatusEnum.B; the same letters mean different things in the two enums.
     */
    B("B"),
    C("C");

    private final String status;

    BillLkDelStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
