package kd.bos.entity.ctbotp;

/**
 * How a field mapping fills its target field; the value is what the designer's combo holds.
 */
public enum CtFieldConvertType {
    /**
     * Items already store these values, so changing one changes what those items mean.
     */
    SourceField(0), Formula(1), ByCondition(2), CONSTANT(3);

    private final int value;

    CtFieldConvertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
