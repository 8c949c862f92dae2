/*
 * Holds a rule's push switches as boxed Booleans that each start false, plus a target-bill
 * operation string that starts null. Because the switches are Boolean objects, a setter can store
 * null. The is- getters then return null, and a caller that unboxes that result into a boolean
 * gets a NullPointerException.
 */
package kd.bos.entity.ctbotp;

/**
 * The push options of a rule.
 */
public class CtOptionPolicy {
    private Boolean batchPush = false;
    private Boolean pushOneTime = false;
    /**
     * This has no default. Unlike the switches it stays null until set.
     */
    private String targetBillOp;
    private Boolean checknewright = false;
    private Boolean checksubmitright = false;
    private Boolean checkauditright = false;

    /**
     * Although the name starts with is, the getter returns Boolean, not boolean, so a result of
     * null is possible, as described above.
     */
    public Boolean isBatchPush() {
        return batchPush;
    }

    public void setBatchPush(Boolean batchPush) {
        this.batchPush = batchPush;
    }

    public Boolean isPushOneTime() {
        return pushOneTime;
    }

    public void setPushOneTime(Boolean pushOneTime) {
        this.pushOneTime = pushOneTime;
    }

    public String getTargetBillOp() {
        return targetBillOp;
    }

    public void setTargetBillOp(String targetBillOp) {
        this.targetBillOp = targetBillOp;
    }

    public Boolean isChecknewright() {
        return checknewright;
    }

    public void setChecknewright(Boolean checknewright) {
        this.checknewright = checknewright;
    }

    public Boolean isChecksubmitright() {
        return checksubmitright;
    }

    public void setChecksubmitright(Boolean checksubmitright) {
        this.checksubmitright = checksubmitright;
    }

    public Boolean isCheckauditright() {
        return checkauditright;
    }

    public void setCheckauditright(Boolean checkauditright) {
        this.checkauditright = checkauditright;
    }
}
