package kd.bos.entity.ctbotp.constants;

/**
 * The direction of a sync: forward from a rule's source bill to its target bill, or reverse.
 */
public enum SyncTypeEnum {
    /**
     * "0" and "1" are strings; SyncTypeEnum has no lookup from a code back to a constant.
     */
    FORWARD("0"),
    REVERSE("1");

    private final String value;

    SyncTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
