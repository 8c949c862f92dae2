package kd.bos.entity.ctbotp;

/**
 * Whether source rows go one to one or are merged by group fields; the value is what the designer's combo holds.
 */
public enum CtGroupByMode {
    OneToOne(0), GroupByField(1);

    private final int value;

    CtGroupByMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The mode with this value, or null. */
    public static CtGroupByMode valueOf(int value) {
        for (CtGroupByMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }
}
