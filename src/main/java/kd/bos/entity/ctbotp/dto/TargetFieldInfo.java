/*
 * Describes one fillable target field as five independent strings with getters and setters;
 * nothing is checked or derived, and every field stays null until its setter runs.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * A target field that a rule can fill: key, caption, entity-key chain, property class and base-data entity.
 */
public class TargetFieldInfo {
    private String targetFieldKey;
    private String targetFieldName;
    /**
     * Kept as one string exactly as passed to the setter; nothing here splits the chain into its
     * keys.
     */
    private String targetEntityKeys;
    /**
     * The property class is held by name as a string, not as a Class object.
     */
    private String targetFieldType;
    private String targetBaseDataNumber;

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public void setTargetFieldKey(String targetFieldKey) {
        this.targetFieldKey = targetFieldKey;
    }

    public String getTargetFieldName() {
        return targetFieldName;
    }

    public void setTargetFieldName(String targetFieldName) {
        this.targetFieldName = targetFieldName;
    }

    public String getTargetEntityKeys() {
        return targetEntityKeys;
    }

    public void setTargetEntityKeys(String targetEntityKeys) {
        this.targetEntityKeys = targetEntityKeys;
    }

    public String getTargetFieldType() {
        return targetFieldType;
    }

    public void setTargetFieldType(String targetFieldType) {
        this.targetFieldType = targetFieldType;
    }

    public String getTargetBaseDataNumber() {
        return targetBaseDataNumber;
    }

    public void setTargetBaseDataNumber(String targetBaseDataNumber) {
        this.targetBaseDataNumber = targetBaseDataNumber;
    }
}
