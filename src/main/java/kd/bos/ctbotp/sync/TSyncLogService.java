package kd.bos.ctbotp.sync;

/**
 * The target side's sync logs (bos_ctbotp_trackup): the bills this tenant received.
 */
public class TSyncLogService extends CtSyncLogStore {

    private TSyncLogService() {
        super("bos_ctbotp_trackup");
    }

    /**
     * Each call gives a new store over the target-side log entity.
     */
    public static TSyncLogService create() {
        return new TSyncLogService();
    }
}
