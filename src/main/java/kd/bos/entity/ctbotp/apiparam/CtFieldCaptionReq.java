package kd.bos.entity.ctbotp.apiparam;

/**
 * The request of the GETFIELDCAPTION API: a field of the source entity and the language of its caption.
 */
public class CtFieldCaptionReq {
    private String sourceEntityNumber;
    private String fieldPropName;
    /**
     * The language of the caption; fieldPropName names the field on sourceEntityNumber.
     */
    private String localId;

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getFieldPropName() {
        return fieldPropName;
    }

    public void setFieldPropName(String fieldPropName) {
        this.fieldPropName = fieldPropName;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
