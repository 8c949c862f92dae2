/*
 * Plain holder for a BUILDF7PRAM request naming a filter-row cell. It holds the entity by id and
 * by number, the field name, the row index and the comparison type, plus the row data posted with
 * the request. Every member is null until set, and nothing is validated.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.List;
import java.util.Map;

/**
 * The request of the BUILDF7PRAM API: the F7 cell of a filter row whose base-data list the source tenant sets up.
 */
public class TenantF7Param {
    private String entityId;
    private String entityNumber;
    private String fieldName;
    /**
     * Typed as Object, so its runtime type is whatever the caller stored. Readers must check the
     * type before casting.
     */
    private Object compareTypeId;
    /**
     * The row index is kept as a String, not an int. Readers have to parse it and must cope with
     * null or non-numeric text.
     */
    private String rowIndex;
    /**
     * Each map is one record with String keys and values of any type. The list is null, not empty,
     * until set.
     */
    private List<Map<String, Object>> postData;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object getCompareTypeId() {
        return compareTypeId;
    }

    public void setCompareTypeId(Object compareTypeId) {
        this.compareTypeId = compareTypeId;
    }

    public String getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(String rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<Map<String, Object>> getPostData() {
        return postData;
    }

    public void setPostData(List<Map<String, Object>> postData) {
        this.postData = postData;
    }
}
