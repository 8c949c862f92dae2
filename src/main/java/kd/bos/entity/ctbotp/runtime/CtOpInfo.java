package kd.bos.entity.ctbotp.runtime;

/**
 * The operation that opened the convert dialog.
 */
public class CtOpInfo {
    /**
     * Null until set.
     */
    private String operateKey;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }
}
