package kd.bos.entity.ctbotp.dto;

/**
 * The main entity of a bill on a tenant, as the GETMAINENTITYINFO API answers it.
 */
public class MainEntityTypeDto {
    private String displayName;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
