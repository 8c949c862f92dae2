package kd.bos.entity.ctbotp.constants;

/**
 * The status of a sync log: S succeeded, F failed.
 */
public enum SyncStatusEnum {
    /**
     * Besides S and F there is no other status, so a log is one or the other.
     */
    S("S"),
    F("F");

    private final String status;

    SyncStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
