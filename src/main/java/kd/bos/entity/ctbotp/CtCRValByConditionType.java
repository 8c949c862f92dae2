package kd.bos.entity.ctbotp;

/**
 * What an item of a value-by-condition mapping is: taken when its condition holds, or taken when no other item's does.
 */
public enum CtCRValByConditionType {
    Condition, Default;

    /** The type with this ordinal, as the editor's combo holds it. */
    public static CtCRValByConditionType valueOf(int ordinal) {
        // Only 0 and 1 are valid; any other ordinal throws ArrayIndexOutOfBoundsException.
        // Reordering the constants changes what stored ordinals mean.
        return values()[ordinal];
    }
}
