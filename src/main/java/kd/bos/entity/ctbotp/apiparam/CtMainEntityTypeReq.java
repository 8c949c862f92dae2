package kd.bos.entity.ctbotp.apiparam;

/**
 * The request of the GETMAINENTITYINFO API.
 */
public class CtMainEntityTypeReq {
    private String entityNumber;
    private Boolean isTargetBill;
    private boolean mirrorSync;
    private String localeId;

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
}
