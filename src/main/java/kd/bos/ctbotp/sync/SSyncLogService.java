package kd.bos.ctbotp.sync;

/**
 * The source side's sync logs (bos_ctbotp_trackdown): the bills this tenant pushed.
 */
public class SSyncLogService extends CtSyncLogStore {

    private SSyncLogService() {
        super("bos_ctbotp_trackdown");
    }

    /**
     * Each call gives a new store over the source-side log entity.
     */
    public static SSyncLogService create() {
        return new SSyncLogService();
    }
}
