/*
 * Plain holder for a GETSOURCETREENODE request. It holds the source and target entity numbers, the
 * target field's value and property, and a list of entity numbers. All five start null, the list
 * included, so a reader must check the list before iterating it.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

/**
 * The request of the GETSOURCETREENODE API: the source fields that may fill a target field.
 */
public class TreeNodeParam {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    /**
     * Kept separate from targetProperty. Nothing here checks that the two describe the same target
     * field.
     */
    private String targetFieldValue;
    private String targetProperty;
    /**
     * Unlike the list fields in most request classes here, this one has no empty default.
     */
    private List<String> entityNumbers;

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public String getTargetFieldValue() {
        return targetFieldValue;
    }

    public void setTargetFieldValue(String targetFieldValue) {
        this.targetFieldValue = targetFieldValue;
    }

    public String getTargetProperty() {
        return targetProperty;
    }

    public void setTargetProperty(String targetProperty) {
        this.targetProperty = targetProperty;
    }

    public List<String> getEntityNumbers() {
        return entityNumbers;
    }

    public void setEntityNumbers(List<String> entityNumbers) {
        this.entityNumbers = entityNumbers;
    }
}
