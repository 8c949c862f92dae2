package kd.bos.entity.ctbotp.dto;

import java.util.List;

/**
 * A target field as the FINDPROPERTY API answers it: its property class and the entities it may take values from.
 */
public class TargetFieldPropInfo {
    private String targetProperty;
    /**
     * No default: null until set, unlike the lists of the other DTOs here.
     */
    private List<String> entityNumbers;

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
