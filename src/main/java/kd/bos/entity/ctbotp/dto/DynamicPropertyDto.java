/*
 * Plain holder for one field description: its name, display name, alias, class name and parent
 * name as strings, plus a supportAutoBatch flag. Every member starts null, the flag included, and
 * each is stored and returned as given.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * A field of an entity as the GETAUTOMATCHFIELDS API describes it.
 */
public class DynamicPropertyDto {
    private String fieldName;
    private String displayName;
    private String alias;
    /**
     * A class name held as text. Nothing here loads or checks the class.
     */
    private String className;
    private String parentName;
    /**
     * A boxed Boolean with no default, so it is null until set. Unboxing it into a boolean before
     * a setter runs throws NullPointerException.
     */
    private Boolean supportAutoBatch;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Boolean getSupportAutoBatch() {
        return supportAutoBatch;
    }

    public void setSupportAutoBatch(Boolean supportAutoBatch) {
        this.supportAutoBatch = supportAutoBatch;
    }
}
