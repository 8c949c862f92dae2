package kd.bos.entity.ctbotp.constants;

/**
 * What started a push: the push operation, a business event or another caller (e.g. a retry).
 */
public enum SourceOperateEnum {
    /**
     * The codes are strings, so compare them with equals on getValue, not as numbers.
     */
    OPERATE("0"),
    EVENT("1"),
    OTHER("2");

    private final String value;

    SourceOperateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
