/*
 * Plain mutable record of one sync-log row, with one getter and setter per field and no logic.
 * Nothing is validated or defaulted, so every field reads null until it is set. The fields
 * starting with s hold the source side and those starting with t hold the target side. Each side
 * pairs a tenant code, account id, entity key, bill id and bill number.
 */
package kd.bos.entity.ctbotp.sync;

/**
 * A sync log: one source bill (s) of one tenant account pushed to one target bill (t) of another, with its
 * status (SyncStatusEnum), sync type, rule and message. The source side keeps one (SSyncLogService), the
 * target side another (TSyncLogService).
 */
public class SyncLog {
    private Long id;
    private String stenantCode;
    private String sAccountId;
    private String sEntityKey;
    private Long sbillId;
    private String sbillNo;
    private String ttenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tbillId;
    private String tbillNo;
    /**
     * Kept as plain text; no setter checks the value against SyncStatusEnum.
     */
    private String status;
    private String syncType;
    private String ruleId;
    /**
     * Kept as given; nothing in this class reads it.
     */
    private Long rootJobId;
    private String sourceOperate;
    private String message;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStenantCode() {
        return stenantCode;
    }

    public void setStenantCode(String stenantCode) {
        this.stenantCode = stenantCode;
    }

    /**
     * The lowercase s after get makes JavaBeans introspection name the property sAccountId.
     * Renaming the getter to getSAccountId would turn the property into SAccountId and break tools
     * that bind by that name.
     */
    public String getsAccountId() {
        return sAccountId;
    }

    public void setsAccountId(String sAccountId) {
        this.sAccountId = sAccountId;
    }

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public Long getSbillId() {
        return sbillId;
    }

    public void setSbillId(Long sbillId) {
        this.sbillId = sbillId;
    }

    public String getSbillNo() {
        return sbillNo;
    }

    public void setSbillNo(String sbillNo) {
        this.sbillNo = sbillNo;
    }

    public String getTtenantCode() {
        return ttenantCode;
    }

    public void setTtenantCode(String ttenantCode) {
        this.ttenantCode = ttenantCode;
    }

    /**
     * Same naming rule as getsAccountId: this keeps the property name tAccountId.
     */
    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
    }

    /**
     * Binds to property tEntityKey by the same rule.
     */
    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public Long getTbillId() {
        return tbillId;
    }

    public void setTbillId(Long tbillId) {
        this.tbillId = tbillId;
    }

    public String getTbillNo() {
        return tbillNo;
    }

    public void setTbillNo(String tbillNo) {
        this.tbillNo = tbillNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public Long getRootJobId() {
        return rootJobId;
    }

    public void setRootJobId(Long rootJobId) {
        this.rootJobId = rootJobId;
    }

    public String getSourceOperate() {
        return sourceOperate;
    }

    public void setSourceOperate(String sourceOperate) {
        this.sourceOperate = sourceOperate;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
