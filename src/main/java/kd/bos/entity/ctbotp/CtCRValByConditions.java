package kd.bos.entity.ctbotp;

/**
 * A field value taken by conditions.
 */
public class CtCRValByConditions {
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
