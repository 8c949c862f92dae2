/*
 * Carries a GETMAINENTITYINFO request. The constructor fixes the entity number, the target-bill
 * flag, the mirror-sync flag and the locale id, and none of these has a setter. Only the source
 * field keys can be set later, and they stay null until then.
 */
package kd.bos.entity.ctbotp.apiparam;

import java.util.List;

/**
 * The request of the GETMAINENTITYINFO API.
 */
public class CtMainEntityTypeReq {
    private String entityNumber;
    /**
     * This is a boxed Boolean, so a caller may pass null. mirrorSync is a primitive boolean and
     * cannot hold null.
     */
    private Boolean isTargetBill;
    private boolean mirrorSync;
    private String localeId;
    private List<String> sourceFieldKeys;

    public CtMainEntityTypeReq(String entityNumber, Boolean isTargetBill, boolean mirrorSync, String localeId) {
        this.entityNumber = entityNumber;
        this.isTargetBill = isTargetBill;
        this.mirrorSync = mirrorSync;
        this.localeId = localeId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Boolean getIsTargetBill() {
        return isTargetBill;
    }

    public boolean isMirrorSync() {
        return mirrorSync;
    }

    public String getLocaleId() {
        return localeId;
    }

    public List<String> getSourceFieldKeys() {
        return sourceFieldKeys;
    }

    public void setSourceFieldKeys(List<String> sourceFieldKeys) {
        this.sourceFieldKeys = sourceFieldKeys;
    }
}
