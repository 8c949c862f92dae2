package kd.bos.entity.ctbotp;

/**
 * The operation of the cross-tenant convert dialog.
 */
public enum CtConvertOpType {
    /**
     * This is the only value, so push is the one operation the dialog runs.
     */
    Push
}
