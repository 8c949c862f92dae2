package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

/**
 * The request of the GETAUTOMATCHFIELDS API: the fields of an entity to describe.
 */
public class CtAutoMatchFieldsReq {
    private String entityNumber;
    /**
     * Null until set; the answer describes each field as a DynamicPropertyDto.
     */
    private List<String> fieldKeys;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }

    public void setFieldKeys(List<String> fieldKeys) {
        this.fieldKeys = fieldKeys;
    }
}
