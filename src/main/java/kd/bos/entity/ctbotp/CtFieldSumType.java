package kd.bos.entity.ctbotp;

/**
 * How merged rows combine a field's values; the value is what the designer's combo holds.
 */
public enum CtFieldSumType {
    First(0), Sum(1), Avg(2), Max(3), Min(4);

    private final int value;

    CtFieldSumType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type with this value, or null. */
    public static CtFieldSumType valueOf(int value) {
        for (CtFieldSumType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown number, such as 5 or -1, gives null, so callers must check before using it.
        return null;
    }
}
