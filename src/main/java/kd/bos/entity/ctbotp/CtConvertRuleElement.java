/*
 * Carries a cross-tenant convert rule as a serializable bean and checks it against the metadata of
 * its two bills. Identity, names and tenant placement sit in plain fields; the conversion itself
 * is split into policy objects that start as empty instances, while the run condition starts null.
 * check is the only logic: for an enabled rule it records, under one check point, entry keys that
 * are not entries of their bill and field mappings whose target or source field is missing. It
 * adds errors to the result passed in and returns nothing, so callers read the result afterwards.
 */
package kd.bos.entity.ctbotp;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.ctbotp.dto.TargetFieldInfo;
import kd.bos.form.field.ComboItem;

/**
 * A cross-tenant convert rule: the source and target bills with their tenants, and the policies that turn one into the other.
 */
public class CtConvertRuleElement {
    /**
     * Resource project passed to every loadKDString call in check, so all its messages resolve
     * from the same bundle.
     */
    private static final String BOS_CTBOTP = "bos-ctbotp-metadata";

    private String id;
    /**
     * Localized texts start as empty instances, so getLocaleValue can be called on a fresh rule
     * without a null check, unless a setter has stored null.
     */
    private LocaleString name = new LocaleString();
    private String tenantPath;
    private String sBizAppId;
    private LocaleString sBizAppName = new LocaleString();
    private String sourceEntityNumber;
    private LocaleString sourceEntityName = new LocaleString();
    private String sourceTenant;
    /**
     * Source and target each have a tenant, data center and account number; check reads none of
     * them, so a rule is checked only against the bill metadata passed in.
     */
    private String sourceDataCenter;
    private String sourceAccountNumber;
    private String tBizAppId;
    private LocaleString tBizAppName = new LocaleString();
    private String targetEntityNumber;
    private LocaleString targetEntityName = new LocaleString();
    private String targetTenant;
    private String targetDataCenter;
    private String targetAccountNumber;
    /**
     * False until set, so a new rule is disabled and check returns at once without any message.
     */
    private boolean enabled;
    private boolean mirrorSync;
    private boolean mirrorUpdate;
    private String syncType;
    private String sysStatus;
    /**
     * Version ids start at 0 but are boxed, so a setter can store null.
     */
    private Long currentVerId = 0L;
    private Long extVerId = 0L;
    /**
     * The run condition, unlike the policies below, stays null until set; callers must allow for a
     * rule without one.
     */
    private CtCRCondition ctCRCondition;
    /**
     * Each policy starts as an empty instance; check calls into the link-entity and field-map
     * policies without null checks, so those two must not be set to null before it runs.
     */
    private CtLinkEntityPolicy ctLinkEntityPolicy = new CtLinkEntityPolicy();
    private CtBillTypeMapPolicy ctBillTypeMapPolicy = new CtBillTypeMapPolicy();
    private CtFieldMapPolicy ctFieldMapPolicy = new CtFieldMapPolicy();
    private CtAttachmentPanelMapPolicy ctAttachmentPanelMapPolicy = new CtAttachmentPanelMapPolicy();
    private CtGroupByPolicy ctGroupByPolicy = new CtGroupByPolicy();
    private CtFilterPolicy ctFilterPolicy = new CtFilterPolicy();
    private CtPlugInPolicy ctPlugInPolicy = new CtPlugInPolicy();
    private CtOptionPolicy ctOptionPolicy = new CtOptionPolicy();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getTenantPath() {
        return tenantPath;
    }

    public void setTenantPath(String tenantPath) {
        this.tenantPath = tenantPath;
    }

    public String getsBizAppId() {
        return sBizAppId;
    }

    public void setsBizAppId(String sBizAppId) {
        this.sBizAppId = sBizAppId;
    }

    public LocaleString getsBizAppName() {
        return sBizAppName;
    }

    public void setsBizAppName(LocaleString sBizAppName) {
        this.sBizAppName = sBizAppName;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public LocaleString getSourceEntityName() {
        return sourceEntityName;
    }

    public void setSourceEntityName(LocaleString sourceEntityName) {
        this.sourceEntityName = sourceEntityName;
    }

    public String getSourceTenant() {
        return sourceTenant;
    }

    public void setSourceTenant(String sourceTenant) {
        this.sourceTenant = sourceTenant;
    }

    public String getSourceDataCenter() {
        return sourceDataCenter;
    }

    public void setSourceDataCenter(String sourceDataCenter) {
        this.sourceDataCenter = sourceDataCenter;
    }

    public String getSourceAccountNumber() {
        return sourceAccountNumber;
    }

    public void setSourceAccountNumber(String sourceAccountNumber) {
        this.sourceAccountNumber = sourceAccountNumber;
    }

    public String gettBizAppId() {
        return tBizAppId;
    }

    public void settBizAppId(String tBizAppId) {
        this.tBizAppId = tBizAppId;
    }

    public LocaleString gettBizAppName() {
        return tBizAppName;
    }

    public void settBizAppName(LocaleString tBizAppName) {
        this.tBizAppName = tBizAppName;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public LocaleString getTargetEntityName() {
        return targetEntityName;
    }

    public void setTargetEntityName(LocaleString targetEntityName) {
        this.targetEntityName = targetEntityName;
    }

    public String getTargetTenant() {
        return targetTenant;
    }

    public void setTargetTenant(String targetTenant) {
        this.targetTenant = targetTenant;
    }

    public String getTargetDataCenter() {
        return targetDataCenter;
    }

    public void setTargetDataCenter(String targetDataCenter) {
        this.targetDataCenter = targetDataCenter;
    }

    public String getTargetAccountNumber() {
        return targetAccountNumber;
    }

    public void setTargetAccountNumber(String targetAccountNumber) {
        this.targetAccountNumber = targetAccountNumber;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isMirrorSync() {
        return mirrorSync;
    }

    public void setMirrorSync(boolean mirrorSync) {
        this.mirrorSync = mirrorSync;
    }

    public boolean isMirrorUpdate() {
        return mirrorUpdate;
    }

    public void setMirrorUpdate(boolean mirrorUpdate) {
        this.mirrorUpdate = mirrorUpdate;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getSysStatus() {
        return sysStatus;
    }

    public void setSysStatus(String sysStatus) {
        this.sysStatus = sysStatus;
    }

    public Long getCurrentVerId() {
        return currentVerId;
    }

    public void setCurrentVerId(Long currentVerId) {
        this.currentVerId = currentVerId;
    }

    public Long getExtVerId() {
        return extVerId;
    }

    public void setExtVerId(Long extVerId) {
        this.extVerId = extVerId;
    }

    public CtCRCondition getCtCRCondition() {
        return ctCRCondition;
    }

    public void setCtCRCondition(CtCRCondition ctCRCondition) {
        this.ctCRCondition = ctCRCondition;
    }

    public CtLinkEntityPolicy getCtLinkEntityPolicy() {
        return ctLinkEntityPolicy;
    }

    public void setCtLinkEntityPolicy(CtLinkEntityPolicy ctLinkEntityPolicy) {
        this.ctLinkEntityPolicy = ctLinkEntityPolicy;
    }

    public CtBillTypeMapPolicy getCtBillTypeMapPolicy() {
        return ctBillTypeMapPolicy;
    }

    public void setCtBillTypeMapPolicy(CtBillTypeMapPolicy ctBillTypeMapPolicy) {
        this.ctBillTypeMapPolicy = ctBillTypeMapPolicy;
    }

    public CtFieldMapPolicy getCtFieldMapPolicy() {
        return ctFieldMapPolicy;
    }

    public void setCtFieldMapPolicy(CtFieldMapPolicy ctFieldMapPolicy) {
        this.ctFieldMapPolicy = ctFieldMapPolicy;
    }

    public CtAttachmentPanelMapPolicy getCtAttachmentPanelMapPolicy() {
        return ctAttachmentPanelMapPolicy;
    }

    public void setCtAttachmentPanelMapPolicy(CtAttachmentPanelMapPolicy ctAttachmentPanelMapPolicy) {
        this.ctAttachmentPanelMapPolicy = ctAttachmentPanelMapPolicy;
    }

    public CtGroupByPolicy getCtGroupByPolicy() {
        return ctGroupByPolicy;
    }

    public void setCtGroupByPolicy(CtGroupByPolicy ctGroupByPolicy) {
        this.ctGroupByPolicy = ctGroupByPolicy;
    }

    public CtFilterPolicy getCtFilterPolicy() {
        return ctFilterPolicy;
    }

    public void setCtFilterPolicy(CtFilterPolicy ctFilterPolicy) {
        this.ctFilterPolicy = ctFilterPolicy;
    }

    public CtPlugInPolicy getCtPlugInPolicy() {
        return ctPlugInPolicy;
    }

    public void setCtPlugInPolicy(CtPlugInPolicy ctPlugInPolicy) {
        this.ctPlugInPolicy = ctPlugInPolicy;
    }

    public CtOptionPolicy getCtOptionPolicy() {
        return ctOptionPolicy;
    }

    public void setCtOptionPolicy(CtOptionPolicy ctOptionPolicy) {
        this.ctOptionPolicy = ctOptionPolicy;
    }

    /**
     * Checks an enabled rule against its two bills: the link entries must be entries of the bills, each mapped
     * target field a convertible field of the target, and each mapped source field a field of the source.
     */
    public void check(MainEntityTypeDto source, MainEntityTypeDto target, CheckPoint parentPoint, CheckResult result) {
        // A disabled rule is not checked at all and leaves the result untouched.
        if (!enabled) {
            return;
        }
        // Every message of this rule hangs under one point named by the rule's localized name,
        // nested below the caller's point.
        CheckPoint point = new CheckPoint(parentPoint, name.getLocaleValue());
        // Target entry first, then source; both are checked even if the first fails, as checkEntry
        // only records errors.
        checkEntry(target, ctLinkEntityPolicy.getTargetEntryKey(), point, result);
        checkEntry(source, ctLinkEntityPolicy.getSourceEntryKey(), point, result);
        // Collects the keys of the target's convertible fields into a set, so each mapping is
        // looked up once instead of scanning the list.
        Set<String> targetFields = target.getTargetConvertFields().stream().map(TargetFieldInfo::getTargetFieldKey)
                .collect(Collectors.toSet());
        for (CtFieldMapItem item : ctFieldMapPolicy.getCtFieldMapItems()) {
            String key = item.getTargetFieldKey();
            // Rows without a target field are skipped silently; they map nothing and draw no
            // error.
            if (StringUtils.isBlank(key)) {
                continue;
            }
            // The else-if means a row whose target field is missing gets only that error; its
            // source field is not checked.
            if (!targetFields.contains(key)) {
                // The key is formatted into the localized message, so the error names the missing
                // target field.
                result.addErrorMessage(point, String.format(ResManager.loadKDString("目标单字段%s不存在。",
                        "CtConvertRuleElement_1", BOS_CTBOTP), key));
            } else if (item.getCtFieldConvertType() == CtFieldConvertType.SourceField
                    && StringUtils.isNotBlank(item.getSourceFieldKey())
                    && !source.getSourceFieldNames().containsKey(item.getSourceFieldKey())) {
                // Reached only for SourceField rows with a non-blank source key that is not a key
                // of the source's field names; formula, by-condition and constant rows are never
                // checked against the source. Example: target fields {f1, f2}; a row for f3 gives
                // one target error; a SourceField row for f1 with source key s9 absent gives one
                // error naming f1 and s9; a Formula row for f2 gives none.
                result.addErrorMessage(point, String.format(ResManager.loadKDString("字段%1$s的源单字段%2$s不存在。",
                        "CtConvertRuleElement_2", BOS_CTBOTP), key, item.getSourceFieldKey()));
            }
        }
    }

    /**
     * Shared by both sides of the link policy: a blank entry key means no entry is linked and
     * passes.
     */
    private static void checkEntry(MainEntityTypeDto bill, String entryKey, CheckPoint point, CheckResult result) {
        // Otherwise the key must equal, case-sensitively, the value of one of the bill's combo
        // items; the first match ends the search.
        if (StringUtils.isNotBlank(entryKey)
                && bill.getComboItems().stream().map(ComboItem::getValue).noneMatch(entryKey::equals)) {
            // One error per bad key, naming it, under the rule's point.
            result.addErrorMessage(point, String.format(ResManager.loadKDString("关联实体%s不是单据的单据体。",
                    "CtConvertRuleElement_0", BOS_CTBOTP), entryKey));
        }
    }
}
