/*
 * Describes one push request as mutable fields with getters and setters and no validation. The
 * caller sets the source and target entity numbers, the target tenant and account, the sync type
 * and optionally a rule id, then adds selected rows and custom params. Nothing here checks that
 * these fields fit together. checkPushAgain starts true while the other primitive flags start
 * false, selectedRows and customParams start empty, and ctBillLks, defOrgId, rootJobId and
 * showReport start null.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * What a cross-tenant push does: the selected source bills of this tenant, the target tenant, account and bill,
 * the rule (blank: each rule that fits), the sync type and the options.
 */
public class CtPushArgs {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String tTenantCode;
    private String tAccountId;
    private String syncType;
    private String ruleId;
    private String sourceOperate;
    private boolean hasRight;
    private boolean autoSave;
    private boolean buildConvReport;
    /**
     * A boxed Boolean, unlike the other flags, so null means not set, apart from true and false;
     * unboxing it while null throws NullPointerException, so a reader must test for null first.
     */
    private Boolean showReport;
    /**
     * The only flag that defaults to true; it stays true unless setCheckPushAgain(false) is
     * called.
     */
    private boolean checkPushAgain = true;
    /**
     * A boxed Long, so it is null until set rather than 0.
     */
    private Long defOrgId;
    /**
     * Also a boxed Long that stays null until set.
     */
    private Long rootJobId;
    /**
     * Starts empty and non-null; the setter replaces the list and the getter returns it live.
     */
    private List<ListSelectedRow> selectedRows = new ArrayList<>();
    /**
     * Unlike selectedRows, this list starts null, not empty, so a reader must check for null.
     */
    private List<CtBillLk> ctBillLks;
    /**
     * Values are typed Object, though addCustomParam only ever puts strings into it.
     */
    private Map<String, Object> customParams = new HashMap<>();

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public String gettTenantCode() {
        return tTenantCode;
    }

    public void settTenantCode(String tTenantCode) {
        this.tTenantCode = tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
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

    public String getSourceOperate() {
        return sourceOperate;
    }

    public void setSourceOperate(String sourceOperate) {
        this.sourceOperate = sourceOperate;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    public boolean isBuildConvReport() {
        return buildConvReport;
    }

    public void setBuildConvReport(boolean buildConvReport) {
        this.buildConvReport = buildConvReport;
    }

    public Boolean getShowReport() {
        return showReport;
    }

    public void setShowReport(Boolean showReport) {
        this.showReport = showReport;
    }

    public boolean isCheckPushAgain() {
        return checkPushAgain;
    }

    public void setCheckPushAgain(boolean checkPushAgain) {
        this.checkPushAgain = checkPushAgain;
    }

    public Long getDefOrgId() {
        return defOrgId;
    }

    public void setDefOrgId(Long defOrgId) {
        this.defOrgId = defOrgId;
    }

    public Long getRootJobId() {
        return rootJobId;
    }

    public void setRootJobId(Long rootJobId) {
        this.rootJobId = rootJobId;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public void setCtBillLks(List<CtBillLk> ctBillLks) {
        this.ctBillLks = ctBillLks;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /**
     * Puts into the live map; adding key "a" twice keeps only the second value.
     */
    public void addCustomParam(String key, String value) {
        customParams.put(key, value);
    }
}
