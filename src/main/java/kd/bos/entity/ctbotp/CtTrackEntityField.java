package kd.bos.entity.ctbotp;

/**
 * One field of a tracked bill as its tenant shows it: key, caption and value as text.
 */
public class CtTrackEntityField {
    private String fieldKey;
    /**
     * The caption shown for the field; fieldKey is what identifies it.
     */
    private String name;
    /**
     * Typed Object, so it holds whatever was put here, with no conversion.
     */
    private Object value;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
