/*
 * Loads a conversion rule (CtConvertRuleElement) into a rule-editing form's model and controls.
 * setRule is the entry point. It first resolves source and target entity metadata through a shared
 * CtGetRuleHelper. It then writes the header info, link entities, bill-type, field and attachment
 * mappings, grouping, filters, plugins and options, in that order. Most grid steps resize an entry
 * to the rule's item count and then write values row by row by index. Several lookups read tenant,
 * data center and entity number from the view's rule cache (CtRuleCacheHelper) rather than from
 * the rule. The remaining public methods rebuild single parts of the form, such as link-entity
 * combos, automatic field matching or clearing a source field.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.ctbotp.CtAttachmentPanelMapItem;
import kd.bos.entity.ctbotp.CtAttachmentPanelMapPolicy;
import kd.bos.entity.ctbotp.CtBillTypeMapItem;
import kd.bos.entity.ctbotp.CtBillTypeMapPolicy;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldMapPolicy;
import kd.bos.entity.ctbotp.CtFilterPolicy;
import kd.bos.entity.ctbotp.CtGroupByMode;
import kd.bos.entity.ctbotp.CtGroupByPolicy;
import kd.bos.entity.ctbotp.CtLinkEntityPolicy;
import kd.bos.entity.ctbotp.CtPlugInPolicy;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.CtAttachmentPanelApDto;
import kd.bos.entity.ctbotp.dto.DynamicPropertyDto;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.ctbotp.dto.TargetFieldInfo;
import kd.bos.entity.ctbotp.syncdata.SyncRuleRecord;
import kd.bos.entity.ctbotp.tenant.TenantInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ctbotp.SyncCtConvertRule;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtBotpTenantUtils;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Every method writes into the model and controls of the one view given at construction, so an
 * instance belongs to a single form.
 */
public class CtSetRuleHelper {
    /**
     * Holds the same resource project name that the loadKDString calls below pass as a literal.
     */
    private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
    private static final Log logger = LogFactory.getLog(CtSetRuleHelper.class);
    /**
     * The form whose model, controls and page cache each method reaches on every call; the model
     * and cache are never held separately.
     */
    private IFormView view;
    private AbstractFormPlugin plugin;
    /**
     * Shared metadata helper used for entity lookups, field captions and entity-key strings;
     * autoMatchFields builds its own instance instead of using this one.
     */
    private CtGetRuleHelper getRuleHelper;

    /**
     * The metadata helper is built from the same view and plugin, so it and this object always
     * address the same form.
     */
    public CtSetRuleHelper(IFormView view, AbstractFormPlugin plugin) {
        this.view = view;
        this.plugin = plugin;
        this.getRuleHelper = new CtGetRuleHelper(view, plugin);
    }

    private IFormView getView() {
        return this.view;
    }

    private IDataModel getModel() {
        return this.view.getModel();
    }

    /**
     * Page-scoped cache that getAttachmentPanelApList uses to keep fetched panel lists for later
     * calls within the page.
     */
    private IPageCache getPageCache() {
        return this.view.getPageCache();
    }

    /**
     * The two getMainEntityType calls run before any step that calls getMainEntityTypeFromCache
     * with the same tenant, data center, entity number and side flag (false for source, true for
     * target). setLinkEntryPolicy gets propertyChanged false, so the rule's stored entity-key
     * strings are shown rather than rebuilt.
     */
    public void setRule(CtConvertRuleElement rule) {
        this.getRuleHelper.getMainEntityType(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false, rule);
        this.getRuleHelper.getMainEntityType(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true, rule);
        // The model's data entity is fetched with the true flag before the first field is written;
        // setFilterPolicy opens with the same call.
        this.getModel().getDataEntity(true);
        this.setBaseInfo(rule);
        this.setLinkEntryPolicy(rule, false);
        this.setBillTypeMapPolicy(rule);
        this.setFieldMapPolicy(rule);
        this.setAttachmentPanelMapPolicy(rule);
        this.setGroupBy(rule);
        this.setFilterPolicy(rule);
        this.setPluginPolicy(rule);
        this.setOptionPolicy(rule);
    }

    /**
     * Writes header fields, the run condition and the sync-state flag. The rule name is read in
     * the current request language, and a null name gives an empty string.
     */
    public void setBaseInfo(CtConvertRuleElement rule) {
        String localeId = RequestContext.get().getLang().toString();
        this.getModel().setValue("fid", rule.getId());
        // An extension version id of 0 is shown as a dash; any other id is shown as the number
        // itself.
        if (rule.getExtVerId() == 0) {
            this.getModel().setValue("fextversion", "-");
        } else {
            this.getModel().setValue("fextversion", rule.getExtVerId());
        }

        this.getModel().setValue("fcurrentverid", rule.getCurrentVerId());
        this.getModel().setValue("fname", rule.getName() == null ? "" : rule.getName().get(localeId));
        this.getModel().setValue("fenabled", rule.isEnabled());
        this.getModel().setValue("synctype", rule.getSyncType());
        this.getModel().setValue("sysstatus", rule.getSysStatus());
        this.getModel().setValue("fmirrorsync", rule.isMirrorSync());
        // The mirror-update switch is visible only for mirror-sync rules, but its value is written
        // in both cases.
        if (rule.isMirrorSync()) {
            this.getView().setVisible(true, new String[]{"fmirrorupdate"});
        } else {
            this.getView().setVisible(false, new String[]{"fmirrorupdate"});
        }
        this.getModel().setValue("fmirrorupdate", rule.isMirrorUpdate());

        // 执行条件
        String runConditionJson = "";
        String runConditionDesc = "";
        if (rule.getCtCRCondition() != null) {
            runConditionJson = SerializationUtils.toJsonString(rule.getCtCRCondition());
            runConditionDesc = rule.getCtCRCondition().getExprDesc();
        }
        this.getModel().setValue("fruncondition", runConditionJson);
        this.getModel().setValue("frunconditiondesc", runConditionDesc);

        SyncCtConvertRule syncCtConvertRule = new SyncCtConvertRule();
        // The sync record is looked up by the extension version when there is one, otherwise by
        // the current version. With current 100 and extension 0 it looks up 100; with extension
        // 205 it looks up 205.
        Long verId = rule.getCurrentVerId();
        if (rule.getExtVerId() != 0) {
            verId = rule.getExtVerId();
        }
        // 检查同步状态
        SyncRuleRecord record = syncCtConvertRule.getSyncRec(verId);
        // syncstatus is "1" only when a record exists and both its source and target status equal
        // "S". A missing record or any other status gives "0".
        if (record != null && record.getSourceStatus().equals("S") && record.getTargetStatus().equals("S")) {
            // 设置同步状态
            this.getModel().setValue("syncstatus", "1");
        } else {
            this.getModel().setValue("syncstatus", "0");
        }

        // 控制同步状态的显示
        TenantInfo tenantInfo = CtBotpTenantUtils.getGroupTenantInfo();
        if (tenantInfo.getTenantId().equals(RequestContext.get().getTenantId()) && tenantInfo.getAccountId().equals(RequestContext.get().getAccountId())) {
            this.getView().setVisible(true, new String[]{"syncstatus"});
        } else {
            this.getView().setVisible(false, new String[]{"syncstatus"});
        }
    }

    /**
     * Fills the link-entity section. In mirror sync both sides link on the bill head: the entry
     * keys become the entity numbers, the entity keys become "billhead" and both entry combos are
     * locked. Otherwise the policy's entry keys are shown and editable. With propertyChanged true
     * the entity-key strings are rebuilt from the entry key through buildEntityKeys; otherwise the
     * policy's stored strings are used.
     */
    public void setLinkEntryPolicy(CtConvertRuleElement rule, Boolean propertyChanged) {

        CtLinkEntityPolicy policy = rule.getCtLinkEntityPolicy();
        if (rule.isMirrorSync()) {
            this.view.setVisible(false, new String[]{"fs_mirrorlink"});
            this.view.setVisible(true, new String[]{"fs_link"});
            this.getModel().setValue("ftargetentrykey", rule.getTargetEntityNumber());
            this.getModel().setValue("ftargetlkentitykeys", "billhead");
            this.view.setEnable(Boolean.FALSE, new String[]{"ftargetentrykey"});
            // changeTgtLinkEntity clears ftargetsubentrykey and reloads its combo, so the policy's
            // sub-entry key must be written after this call or it would be wiped.
            this.changeTgtLinkEntity(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), rule.getTargetEntityNumber(), false);
            this.getModel().setValue("ftargetsubentrykey", policy.getTargetSubEntryKey());
            this.getModel().setValue("fsourceentrykey", rule.getSourceEntityNumber());
            this.view.setEnable(Boolean.FALSE, new String[]{"fsourceentrykey"});
            this.getModel().setValue("fsourcelkentitykeys", "billhead");
            // As on the target side, changeSrcLinkEntity clears the source sub-entry key, so
            // fsourcesubentrykey is set only afterwards.
            this.changeSrcLinkEntity(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), rule.getSourceEntityNumber(), rule.isMirrorSync());
            this.getModel().setValue("fsourcesubentrykey", policy.getSourceSubEntryKey());
        } else {
            this.view.setVisible(false, new String[]{"fs_mirrorlink"});
            this.view.setVisible(true, new String[]{"fs_link"});
            this.getModel().setValue("ftargetentrykey", policy.getTargetEntryKey());
            if (propertyChanged) {
                String tgtEntityKeys = this.getRuleHelper.buildEntityKeys(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), policy.getTargetEntryKey());
                this.getModel().setValue("ftargetlkentitykeys", tgtEntityKeys);
            } else {
                this.getModel().setValue("ftargetlkentitykeys", policy.getTargetEntityKeys());
            }

            this.view.setEnable(Boolean.TRUE, new String[]{"ftargetentrykey"});
            // Reloads the target sub-entry combo for the policy's entry key; the sub-entry value
            // is written on the next line because this call resets it to empty.
            this.changeTgtLinkEntity(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), policy.getTargetEntryKey(), rule.isMirrorSync());
            this.getModel().setValue("ftargetsubentrykey", policy.getTargetSubEntryKey());
            this.getModel().setValue("fsourceentrykey", policy.getSourceEntryKey());
            this.view.setEnable(Boolean.TRUE, new String[]{"fsourceentrykey"});
            if (propertyChanged) {
                String srcEntityKeys = this.getRuleHelper.buildEntityKeys(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), policy.getSourceEntryKey());
                this.getModel().setValue("fsourcelkentitykeys", srcEntityKeys);
            } else {
                this.getModel().setValue("fsourcelkentitykeys", policy.getSourceEntityKeys());
            }

            // Same order as the target side: the combo is reloaded and reset first, then the
            // stored sub-entry key is written.
            this.changeSrcLinkEntity(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), policy.getSourceEntryKey(), rule.isMirrorSync());
            this.getModel().setValue("fsourcesubentrykey", policy.getSourceSubEntryKey());
        }
    }

    /**
     * Rebuilds the bill-type map grid and both bill-type combos. The toolbar buttons are enabled
     * only when both the source and target entities have a bill-type field. Otherwise the method
     * returns, and the grid keeps whatever rows it already had.
     */
    public void setBillTypeMapPolicy(CtConvertRuleElement rule) {

        MainEntityTypeDto sourceDto = this.getRuleHelper.getMainEntityTypeFromCache(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false);
        MainEntityTypeDto targetDto = this.getRuleHelper.getMainEntityTypeFromCache(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true);
        boolean enableAddRow = sourceDto.isExistBillTypeField() && targetDto.isExistBillTypeField();
        this.getView().setEnable(enableAddRow, new String[]{"bar_billtype_newentry", "bar_billtype_delentry", "bar_billtype_upentry", "bar_billtype_downentry", "bar_billtype_test"});
        if (!enableAddRow) {
            return;
        }

        CtBillTypeMapPolicy policy = rule.getCtBillTypeMapPolicy();
        // The grid is resized to the item count. With 2 rows and 5 items, 3 rows are added. With 5
        // rows and 3 items, rows 4 and then 3 are deleted, working from the end so lower indexes
        // stay valid.
        int mapItemCount = policy.getItems().size();
        int rowCount = this.getModel().getEntryRowCount("billtypemappolicy");
        if (rowCount < mapItemCount) {
            this.getModel().batchCreateNewEntryRow("billtypemappolicy", mapItemCount - rowCount);
        }

        if (rowCount > mapItemCount) {
            for (int rowIndex = rowCount - 1; rowIndex >= mapItemCount; --rowIndex) {
                this.getModel().deleteEntryRow("billtypemappolicy", rowIndex);
            }
        }

        // Both maps keep insertion order, and the source map begins with the All and Others
        // entries, so those head the source combo.
        Map<String, ComboItem> sourceBillTypeItems = this.buildSourceBillTypeItems(sourceDto.getBillTypes());
        Map<String, ComboItem> targetBillTypeItems = this.buildTargetBillTypeItems(targetDto.getBillTypes());

        for (int rowIndex = 0; rowIndex < mapItemCount; rowIndex++) {
            CtBillTypeMapItem mapItem = policy.getItems().get(rowIndex);
            this.getModel().setValue("billtypemapitemid", mapItem.getId(), rowIndex);
            String billTypeId;
            String billTypeName;
            // The All and Others source types are written as their literal keys without a name
            // lookup; their spelling is matched ignoring case.
            if (StringUtils.equalsIgnoreCase(mapItem.getSourceType(), "All")) {
                this.getModel().setValue("sourcebilltype", "All", rowIndex);
            } else if (StringUtils.equalsIgnoreCase(mapItem.getSourceType(), "Others")) {
                this.getModel().setValue("sourcebilltype", "Others", rowIndex);
            } else {
                billTypeId = String.valueOf(mapItem.getSourceBillTypeId());
                this.getModel().setValue("sourcebilltype", billTypeId, rowIndex);
                // An id that is not in the source combo gets a caption from the localized pattern
                // CtConvertRuleEdit_12 and is added to the combo map, so the row's value still has
                // an item to show. The item's name is updated on the rule object itself.
                if (sourceBillTypeItems.containsKey(billTypeId)) {
                    mapItem.setSourceBillTypeName((sourceBillTypeItems.get(billTypeId)).getCaption().toString());
                } else {
                    billTypeName = String.format(ResManager.loadKDString("%s(未知类型)", "CtConvertRuleEdit_12", "bos-ctbotp-formplugin", new Object[0]), String.valueOf(mapItem.getSourceBillTypeId()));
                    mapItem.setSourceBillTypeName(billTypeName);
                    ComboItem item = new ComboItem(new LocaleString(billTypeName), billTypeId);
                    sourceBillTypeItems.put(item.getId(), item);
                }
            }

            this.getModel().setValue("pushtype", mapItem.getPushType(), rowIndex);
            // A target bill type id of 0 leaves the cell empty and skips the name lookup
            // altogether.
            if (Long.compare(0L, mapItem.getTargetBillTypeId()) == 0) {
                this.getModel().setValue("targetbilltype", "", rowIndex);
            } else {
                billTypeId = String.valueOf(mapItem.getTargetBillTypeId());
                if (targetBillTypeItems.containsKey(billTypeId)) {
                    mapItem.setTargetBillTypeName(targetBillTypeItems.get(billTypeId).getCaption().toString());
                } else {
                    billTypeName = String.format(ResManager.loadKDString("%s(未知类型)", "CtConvertRuleEdit_12", "bos-ctbotp-formplugin", new Object[0]), mapItem.getTargetBillTypeId());
                    mapItem.setTargetBillTypeName(billTypeName);
                    ComboItem item = new ComboItem(new LocaleString(billTypeName), billTypeId);
                    targetBillTypeItems.put(item.getId(), item);
                }

                this.getModel().setValue("targetbilltype", String.valueOf(mapItem.getTargetBillTypeId()), rowIndex);
            }

            // Written after the names were set on the item, so toString runs on the item with its
            // resolved or unknown-type names in place.
            this.getModel().setValue("billtypemapitemdesc", mapItem.toString(), rowIndex);
        }

        // The combos receive every item collected, including any unknown ids added during the
        // loop.
        ComboEdit sourceBillTypeEdit = this.getView().getControl("sourcebilltype");
        sourceBillTypeEdit.setComboItems(new ArrayList(sourceBillTypeItems.values()));
        ComboEdit targetBillTypeEdit = this.getView().getControl("targetbilltype");
        targetBillTypeEdit.setComboItems(new ArrayList(targetBillTypeItems.values()));
    }

    /**
     * Builds one grid row per target attachment panel and pairs it with the policy item whose
     * target is that panel. If either side has no panels, the grid is emptied and nothing else is
     * set, including the combos.
     */
    public void setAttachmentPanelMapPolicy(CtConvertRuleElement rule) {

        // 源单、目标单的单据主实体
        MainEntityTypeDto sourceDto = this.getRuleHelper.getMainEntityTypeFromCache(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false);
        MainEntityTypeDto targetDto = this.getRuleHelper.getMainEntityTypeFromCache(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true);
        List<CtAttachmentPanelApDto> tgtAttPanelApList = targetDto.getAttachmentPanelApDtos();
        List<CtAttachmentPanelApDto> srcAttPanelApList = sourceDto.getAttachmentPanelApDtos();
        if (CollectionUtils.isEmpty(tgtAttPanelApList) || CollectionUtils.isEmpty(srcAttPanelApList)) {
            this.getModel().deleteEntryData("attachmentpanelmappolicy");
            return;
        }
        this.initAttachmentPanelComboItems("sourceattachmentpanel", srcAttPanelApList);
        this.initAttachmentPanelComboItems("targetattachmentpanel", tgtAttPanelApList);

        CtAttachmentPanelMapPolicy policy = rule.getCtAttachmentPanelMapPolicy();
        // Keyed by target panel key. When two items share a target, only the later one is kept.
        // Items whose target is not among the target panels never get a row.
        Map<String, CtAttachmentPanelMapItem> attachMaps = new HashMap<>(16);
        for (CtAttachmentPanelMapItem item : policy.getItems()) {
            attachMaps.put(item.getTargetAttachmentPanel(), item);
        }
        // Grid size follows the target panel count, not the policy's item count.
        int allAttachsCount = tgtAttPanelApList.size();
        int rowCount = this.getModel().getEntryRowCount("attachmentpanelmappolicy");
        if (rowCount < allAttachsCount) {
            this.getModel().batchCreateNewEntryRow("attachmentpanelmappolicy", allAttachsCount - rowCount);
        }

        if (rowCount > allAttachsCount) {
            for (int rowIndex = rowCount - 1; rowIndex >= allAttachsCount; --rowIndex) {
                this.getModel().deleteEntryRow("attachmentpanelmappolicy", rowIndex);
            }
        }
        int rowIndex = 0;
        // Rows follow the order of the target panel list. A panel with no matching item gets a new
        // blank item, so its row cells are overwritten rather than kept from earlier contents.
        for (CtAttachmentPanelApDto attachmentPanelAp : tgtAttPanelApList) {
            String targetKey = attachmentPanelAp.getKey();
            this.getModel().setValue("targetattachmentpanel", targetKey, rowIndex);
            CtAttachmentPanelMapItem item = attachMaps.get(targetKey);
            if (item != null) {
                this.fillAttachmentPanelMapRow(item, rowIndex);
            } else {
                CtAttachmentPanelMapItem blankItem = new CtAttachmentPanelMapItem();
                this.fillAttachmentPanelMapRow(blankItem, rowIndex);
            }

            ++rowIndex;
        }
    }

    /**
     * Builds one combo item per panel, with the panel name as caption and the panel key as value,
     * in list order.
     */
    private void initAttachmentPanelComboItems(String comboKey, List<CtAttachmentPanelApDto> comboPanels) {
        List<ComboItem> items = new ArrayList<>(comboPanels.size());
        for (CtAttachmentPanelApDto attachmentPanelAp : comboPanels) {
            ComboItem item = new ComboItem(new LocaleString(attachmentPanelAp.getName()), attachmentPanelAp.getKey());
            items.add(item);
        }

        ComboEdit comboEdit = this.getView().getControl(comboKey);
        comboEdit.setComboItems(items);
    }

    /**
     * The merge type is written, but the whole merge-type column is disabled on each call, so it
     * always appears read-only.
     */
    private void fillAttachmentPanelMapRow(CtAttachmentPanelMapItem attachMapItem, int rowIndex) {
        this.getModel().setValue("attachmentpanelmapitemid", attachMapItem.getId(), rowIndex);
        this.getModel().setValue("sourceattachmentpanel", attachMapItem.getSourceAttachmentPanel(), rowIndex);
        this.getModel().setValue("attachmentmergetype", attachMapItem.getAttachmentPanelMergeType(), rowIndex);
        this.getView().setEnable(Boolean.FALSE, new String[]{"attachmentmergetype"});
    }

    /**
     * Reads the panel list for one tenant, account and entity from the page cache, keyed by those
     * three values plus a suffix. On a blank entry it calls the remote API with the entity number
     * and current language, caches the JSON of the response's data member, and parses that. Later
     * calls with the same key skip the remote call.
     */
    private List<CtAttachmentPanelApDto> getAttachmentPanelApList(String tenantCode, String accountId, String entityNumber) {
        String key = tenantCode + "_" + accountId + "_" + entityNumber + "_AttPanelApList";
        String attachmentPanelApListJson = this.getPageCache().get(key);
        if (StringUtils.isBlank(attachmentPanelApListJson)) {
            Map<String, Object> param = new HashMap<>(1);
            param.put("entityNumber", entityNumber);
            param.put("localId", RequestContext.get().getLang().toString());
            String result = CtBotpApiUtils.get(tenantCode, accountId, CtApiUrlEnum.GETATTACHMENTPANELAPLIST, param);
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            attachmentPanelApListJson = SerializationUtils.toJsonString(openApiResult.get("data"));
            this.getPageCache().put(key, attachmentPanelApListJson);
        }
        return SerializationUtils.fromJsonStringToList(attachmentPanelApListJson, CtAttachmentPanelApDto.class);
    }

    /**
     * Writes one grid row per target field that can be converted, then overlays the saved mapping
     * for that field key if there is one. The grid is emptied and the method returns when the
     * cached source or target entity number is null.
     */
    public void setFieldMapPolicy(CtConvertRuleElement rule) {

        MainEntityTypeDto sourceDto = this.getRuleHelper.getMainEntityTypeFromCache(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false);
        MainEntityTypeDto targetDto = this.getRuleHelper.getMainEntityTypeFromCache(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true);

        String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
        String tgtEntityNumber = CtRuleCacheHelper.getTargetEntityNumber(this.view);
        if (tgtEntityNumber == null || srcEntityNumber == null) {
            this.getModel().deleteEntryData("fieldmappolicy");
            return;
        }

        CtFieldMapPolicy policy = rule.getCtFieldMapPolicy();
        // Keyed by target field key; a later item with the same key replaces an earlier one.
        Map<String, CtFieldMapItem> fieldMaps = new HashMap<>(16);
        for (CtFieldMapItem item : policy.getCtFieldMapItems()) {
            fieldMaps.put(item.getTargetFieldKey(), item);
        }

        Map<String, String> sourceFieldNameMap = sourceDto.getSourceFieldNames();

        List<TargetFieldInfo> list = targetDto.getTargetConvertFields();
        // 一次同步只同步主表信息
        if ("1".equals(rule.getSyncType())) {
            list = list.stream().filter(n -> "billhead".equals(n.getTargetEntityKeys())).collect(Collectors.toList());
        }
        int allFieldCount = list.size();
        // The collection is cleared and the cache refreshed first, so the row count read next
        // reflects the emptied grid before resizing.
        DynamicObjectCollection rows = this.getModel().getEntryEntity("fieldmappolicy");
        rows.clear();
        this.getModel().updateCache();

        int rowCount = getModel().getEntryRowCount("fieldmappolicy");
        if (rowCount < allFieldCount) {
            this.getModel().batchCreateNewEntryRow("fieldmappolicy", allFieldCount - rowCount);
        }
        if (rowCount > allFieldCount) {
            for (int rowIndex = rowCount - 1; rowIndex >= allFieldCount; --rowIndex) {
                this.getModel().deleteEntryRow("fieldmappolicy", rowIndex);
            }
        }
        int rowIndex = 0;
        for (TargetFieldInfo fieldInfo : list) {

            this.getModel().setValue("ftargetfield", fieldInfo.getTargetFieldKey(), rowIndex);
            this.getModel().setValue("ftargetfieldname", fieldInfo.getTargetFieldName(), rowIndex);
            this.getModel().setValue("ftargetentitykeys", fieldInfo.getTargetEntityKeys(), rowIndex);
            this.getModel().setValue("ftargetfieldtype", fieldInfo.getTargetFieldType(), rowIndex);
            this.getModel().setValue("ftbasedataentitytype", fieldInfo.getTargetBaseDataNumber(), rowIndex);
            // For bill-type target fields, the source-name and formula-description cells are
            // disabled on that row only.
            if (fieldInfo.getTargetFieldType().equals("kd.bos.entity.property.BillTypeProp")) {
                this.getView().setEnable(Boolean.FALSE, rowIndex, new String[]{"fsourcefieldname", "ffieldformuladesc"});
            }

            // A target field with no saved item still gets a blank item written, so every row
            // receives convert and sum type values.
            CtFieldMapItem item = fieldMaps.get(fieldInfo.getTargetFieldKey());
            if (item != null) {
                this.fillFieldMapRow(sourceFieldNameMap, item, rowIndex);
            } else {
                CtFieldMapItem blankItem = new CtFieldMapItem();
                this.fillFieldMapRow(sourceFieldNameMap, blankItem, rowIndex);
            }

            ++rowIndex;
        }

        // A single refresh of the grid sends all the row values written above to the client.
        this.getView().updateView("fieldmappolicy");
    }

    /**
     * Replaces the advanced-filter rows with the policy's conditions, ordered by seq. A null
     * filter policy returns at once and leaves the existing rows and data-range mode unchanged.
     */
    public void setFilterPolicy(CtConvertRuleElement rule) {

        CtFilterPolicy filterPolicy = rule.getCtFilterPolicy();
        if (filterPolicy == null) {
            return;
        }
        this.getModel().getDataEntity(true);
        DynamicObjectCollection rows = this.getModel().getEntryEntity("adv_filter");
        rows.clear();
        // Rows are built directly as DynamicObjects of the adv_filter entry type and added to the
        // collection without setValue, which is why updateView is needed at the end.
        EntryType entryType = (EntryType) this.getModel().getDataEntityType().getAllEntities().get("adv_filter");
        List<CtCRCondition> crConditions = new ArrayList<>();
        crConditions.addAll(filterPolicy.getConditionList());
        // List.sort is stable, so conditions with equal seq keep their list order. Row seq is
        // renumbered from 1: conditions with seq 5, 2 and 9 become rows 1, 2 and 3 in the order 2,
        // 5, 9.
        crConditions.sort(new Comparator<CtCRCondition>() {
            public int compare(CtCRCondition o1, CtCRCondition o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                } else {
                    return o1.getSeq() > o2.getSeq() ? 1 : 0;
                }
            }
        });
        int seq = 1;
        for (CtCRCondition condition : crConditions) {
            DynamicObject row = new DynamicObject(entryType);
            row.set("seq", seq);
            row.set("ft_id", condition.getId());
            row.set("advfilterenable", condition.isEnabled());
            row.set("advfilterjson", SerializationUtils.toJsonString(condition));
            row.set("filterexprdesc", condition.getExprTran());
            row.set("advfilterdesc", condition.getDescription());
            rows.add(row);
            ++seq;
        }

        // A blank data-range mode defaults to "0".
        this.getModel().setValue("datarangemode", StringUtils.isBlank(filterPolicy.getDataRangeMode()) ? "0" : filterPolicy.getDataRangeMode());
        this.getView().updateView("adv_filter");
    }

    /**
     * Skipped entirely when the rule has no source entity number. Each of the three levels (bill,
     * entry, sub-entry) first gets its combo value, which defaults to the one-to-one mode value
     * when the policy's mode is blank. Each level then gets its field grid, built from the
     * comma-separated field list.
     */
    public void setGroupBy(CtConvertRuleElement rule) {
        if (StringUtils.isBlank(rule.getSourceEntityNumber())) {
            return;
        }

        CtGroupByPolicy groupByPolicy = rule.getCtGroupByPolicy();
        this.fillGroupBillCombo(StringUtils.isBlank(groupByPolicy.getGroupByMode()) ? String.valueOf(CtGroupByMode.OneToOne.getValue()) : String.valueOf(groupByPolicy.getGroupByMode().getValue()));
        this.fillGroupEntryCombo(StringUtils.isBlank(groupByPolicy.getCtGroupByMode2()) ? String.valueOf(CtGroupByMode.OneToOne.getValue()) : String.valueOf(groupByPolicy.getCtGroupByMode2().getValue()));
        this.fillGroupSubEntryCombo(StringUtils.isBlank(groupByPolicy.getCtGroupByMode3()) ? String.valueOf(CtGroupByMode.OneToOne.getValue()) : String.valueOf(groupByPolicy.getCtGroupByMode3().getValue()));
        this.fillGroupEntry("g_billentry", "g_billentrykey", "g_billentryname", groupByPolicy.getGroupByField());
        this.fillGroupEntry("g_entry", "g_entrykey", "g_entryname", groupByPolicy.getGroupByField2());
        this.fillGroupEntry("g_subentry", "g_subentrykey", "g_subentryname", groupByPolicy.getGroupByField3());
    }

    /**
     * Sizes the grid to the non-blank keys of the comma-separated list, then writes each key with
     * its caption from the source entity, or the key itself when no caption is found. "a,,b"
     * yields keys a and b; null yields no keys, so every row is deleted.
     */
    public void fillGroupEntry(String entryKey, String fieldKey, String fieldName, String groupByField) {
        IDataModel model = this.getModel();
        int rowCount = model.getEntryRowCount(entryKey);
        String[] keys = groupByField == null ? new String[0] : groupByField.split(",");
        List<String> keyList = new ArrayList<>();
        for (String key : keys) {
            if (StringUtils.isNotBlank(key)) {
                keyList.add(key);
            }
        }
        // When there are at least as many rows as keys, surplus rows are removed from the end;
        // equal counts delete nothing.
        if (rowCount < keyList.size()) {
            model.batchCreateNewEntryRow(entryKey, keyList.size() - rowCount);
        } else {
            for (int row = rowCount - 1; row >= keyList.size(); --row) {
                model.deleteEntryRow(entryKey, row);
            }
        }

        for (int i = 0; i < keyList.size(); i++) {

            String key = keyList.get(i);
            // Source tenant, data center and entity number come from the view's rule cache, not
            // from the rule object.
            String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
            String fieldCaption = this.getRuleHelper.getFieldCaption(CtRuleCacheHelper.getSourceTenant(this.view), CtRuleCacheHelper.getSourceDataCenter(this.view), srcEntityNumber, key);
            if (StringUtils.isBlank(fieldCaption)) {
                fieldCaption = key;
            }

            model.setValue(fieldKey, key, i);
            model.setValue(fieldName, fieldCaption, i);
        }
    }

    /**
     * Writes the value, then runs groupByChanged for the same key on a new CtFieldEventHandler
     * over this view and plugin; the entry and sub-entry variants below follow the same two steps
     * for their own combos.
     */
    public void fillGroupBillCombo(String value) {
        this.getModel().setValue("g_billcombo", value);
        CtFieldEventHandler eventHandler = new CtFieldEventHandler(this.view, plugin);
        eventHandler.groupByChanged("g_billcombo");
    }

    public void fillGroupEntryCombo(String value) {
        this.getModel().setValue("g_entrycombo", value);
        CtFieldEventHandler eventHandler = new CtFieldEventHandler(this.view, plugin);
        eventHandler.groupByChanged("g_entrycombo");
    }

    public void fillGroupSubEntryCombo(String value) {
        this.getModel().setValue("g_subentrycombo", value);
        CtFieldEventHandler eventHandler = new CtFieldEventHandler(this.view, plugin);
        eventHandler.groupByChanged("g_subentrycombo");
    }

    /**
     * Sizes the plugin grid to the plugin count, then writes the plugins ordered by seq. With no
     * plugins, every row is deleted. With 4 rows and 2 plugins, rows 3 and then 2 are deleted.
     */
    private void setPluginPolicy(CtConvertRuleElement rule) {

        String entityKey = "pluginpolicy";
        int rowCount = getModel().getEntryRowCount(entityKey);
        CtPlugInPolicy policy = rule.getCtPlugInPolicy();
        int plugCount = policy.getPlugins().size();

        if (plugCount == 0) {
            getModel().deleteEntryData(entityKey);
        } else if (plugCount > rowCount) {
            getModel().batchCreateNewEntryRow(entityKey, plugCount - rowCount);
        } else {
            for (int i = rowCount; i > plugCount; i--) {
                getModel().deleteEntryRow(entityKey, i - 1);
            }
        }

        List<CRPlugin> crPlugins = new ArrayList<>();
        crPlugins.addAll(policy.getPlugins());
        // A stable sort, so plugins with equal seq keep their list order. Each row also keeps the
        // whole plugin as JSON in f_pl_plugin.
        crPlugins.sort(new Comparator<CRPlugin>() {
            public int compare(CRPlugin o1, CRPlugin o2) {
                if (o1.getSeq() < o2.getSeq()) {
                    return -1;
                } else {
                    return o1.getSeq() > o2.getSeq() ? 1 : 0;
                }
            }
        });
        int i = 0;
        for (CRPlugin crPlugin : crPlugins) {
            this.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), i);
            this.getModel().setValue("f_pl_type", String.valueOf(crPlugin.getType()), i);
            this.getModel().setValue("f_pl_classname", crPlugin.getClassName(), i);
            this.getModel().setValue("f_pl_displayname", crPlugin.getDisplayName(), i);
            this.getModel().setValue("f_pl_description", crPlugin.getDescription(), i);
            this.getModel().setValue("f_pl_plugin", SerializationUtils.toJsonString(crPlugin), i);
            i++;
        }
    }

    /**
     * Copies the option flags and the target bill operation from the option policy into header
     * fields.
     */
    private void setOptionPolicy(CtConvertRuleElement rule) {

        this.getModel().setValue("batchpush", rule.getCtOptionPolicy().isBatchPush());
        this.getModel().setValue("pushonetime", rule.getCtOptionPolicy().isPushOneTime());
        this.getModel().setValue("targetbillopcombo", rule.getCtOptionPolicy().getTargetBillOp());
        this.getModel().setValue("checknewright", rule.getCtOptionPolicy().isChecknewright());
        this.getModel().setValue("checksubmitright", rule.getCtOptionPolicy().isChecksubmitright());
        this.getModel().setValue("checkauditright", rule.getCtOptionPolicy().isCheckauditright());
    }

    /**
     * Resets the target sub-entry key and reloads its combo for the chosen entry key. A blank
     * entry key hides the field and leaves the combo items untouched. Otherwise the items are
     * those mapped to the entry key in the target entity's metadata. When none are found, the
     * field is hidden, but the combo is still set with what the lookup returned.
     */
    public void changeTgtLinkEntity(String tenant, String accountId, String entityNumber, String entityKey, Boolean mirrorSync) {
        this.getModel().setValue("ftargetsubentrykey", "");
        if (StringUtils.isBlank(entityKey)) {
            this.getView().setVisible(false, new String[]{"ftargetsubentrykey"});
        } else {
            List<ComboItem> subEntryItems = new ArrayList<>();
            if (StringUtils.isNotBlank(entityNumber)) {
                // true selects the target-side cache entry; changeSrcLinkEntity passes false.
                MainEntityTypeDto dto = this.getRuleHelper.getMainEntityTypeFromCache(tenant, accountId, entityNumber, true);
                if (dto != null && dto.getSubComboItems().size() > 0) {
                    subEntryItems = dto.getSubComboItems().get(entityKey);
                }
            }

            // A missing key in the sub-combo map gives null, which is treated the same as an empty
            // list for visibility.
            if (subEntryItems == null || subEntryItems.size() == 0) {
                this.view.setVisible(false, new String[]{"ftargetsubentrykey"});
            } else {
                this.view.setVisible(true, new String[]{"ftargetsubentrykey"});
            }

            this.fillLinkSubEntityCombo("ftargetsubentrykey", subEntryItems);
        }
    }

    /**
     * Same steps as changeTgtLinkEntity, applied to the source sub-entry field with the
     * source-side metadata.
     */
    public void changeSrcLinkEntity(String tenant, String accountId, String entityNumber, String entityKey, Boolean mirrorSync) {
        this.getModel().setValue("fsourcesubentrykey", "");
        if (StringUtils.isBlank(entityKey)) {
            this.getView().setVisible(false, new String[]{"fsourcesubentrykey"});
        } else {
            List<ComboItem> subEntryItems = new ArrayList<>();
            if (StringUtils.isNotBlank(entityNumber)) {
                MainEntityTypeDto dto = this.getRuleHelper.getMainEntityTypeFromCache(tenant, accountId, entityNumber, false);
                if (dto != null && dto.getSubComboItems().size() > 0) {
                    subEntryItems = dto.getSubComboItems().get(entityKey);
                }
            }

            if (subEntryItems == null || subEntryItems.size() == 0) {
                this.view.setVisible(false, new String[]{"fsourcesubentrykey"});
            } else {
                this.view.setVisible(true, new String[]{"fsourcesubentrykey"});
            }

            this.fillLinkSubEntityCombo("fsourcesubentrykey", subEntryItems);
        }
    }

    /**
     * Fills the target combos before the source ones; both read tenant, data center and entity
     * number from the view's rule cache.
     */
    public void fillLinkEntityCombo(CtConvertRuleElement ruleElement) {
        this.fillTgtLinkEntityCombo(ruleElement);
        this.fillSrcLinkEntityCombo(ruleElement);
    }

    /**
     * One item list feeds both the source entry combo and the mirror grid's source combo. Mirror
     * row 0 is fixed to the source entity number and disabled.
     */
    private void fillSrcLinkEntityCombo(CtConvertRuleElement ruleElement) {
        List<ComboItem> entryItems = this.buildEntryComboItems(CtRuleCacheHelper.getSourceTenant(this.getView()), CtRuleCacheHelper.getSourceDataCenter(this.getView()), CtRuleCacheHelper.getSourceEntityNumber(this.getView()), false, ruleElement);
        ComboEdit entryEditor = this.getView().getControl("fsourceentrykey");
        entryEditor.setComboItems(entryItems);
        ComboEdit mirrorEntryEditor = this.getView().getControl("mirrorsourceentrykey");
        mirrorEntryEditor.setComboItems(entryItems);
        this.getModel().setValue("mirrorsourceentrykey", CtRuleCacheHelper.getSourceEntityNumber(this.getView()), 0);
        this.getView().setEnable(Boolean.FALSE, 0, new String[]{"mirrorsourceentrykey"});
    }

    /**
     * Appends one mirror-link row per target entry item, then writes each item's value and caption
     * into rows 0 to n−1. With 3 items, 3 rows are appended and rows 0, 1 and 2 are written.
     */
    private void fillTgtLinkEntityCombo(CtConvertRuleElement ruleElement) {
        List<ComboItem> entryItems = this.buildEntryComboItems(CtRuleCacheHelper.getTargetTenant(this.getView()), CtRuleCacheHelper.getTargetDataCenter(this.getView()), CtRuleCacheHelper.getTargetEntityNumber(this.getView()), true, ruleElement);
        ComboEdit entryEditor = this.getView().getControl("ftargetentrykey");
        entryEditor.setComboItems(entryItems);
        this.getModel().batchCreateNewEntryRow("mirrorlinkpolicy", entryItems.size());

        for (int i = 0; i < entryItems.size(); ++i) {
            this.getModel().setValue("mirrortargetentrykey", entryItems.get(i).getValue(), i);
            this.getModel().setValue("mirrortargetentryname", entryItems.get(i).getCaption().getLocaleValue(), i);
        }

    }

    private void fillLinkSubEntityCombo(String comboFldKey, List<ComboItem> subEntryItems) {

        ComboEdit subEntryEditor = this.getView().getControl(comboFldKey);
        subEntryEditor.setComboItems(subEntryItems);
    }

    /**
     * Starts with a blank item, but a found entity replaces the whole list with its own combo
     * items. The blank item therefore remains only when the entity number is blank or no metadata
     * comes back. This calls getMainEntityType with the rule element rather than the cache read.
     */
    private List<ComboItem> buildEntryComboItems(String tenant, String accountId, String entityNumber, Boolean isTargetBill, CtConvertRuleElement ruleElement) {
        List<ComboItem> entryItems = new ArrayList<>();
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        entryItems.add(blankItem);
        if (StringUtils.isNotBlank(entityNumber)) {
            MainEntityTypeDto mainEntityTypeDto = this.getRuleHelper.getMainEntityType(tenant, accountId, entityNumber, isTargetBill, ruleElement);
            if (mainEntityTypeDto != null) {
                entryItems = mainEntityTypeDto.getComboItems();
            }
        }

        return entryItems;
    }

    /**
     * Puts the All and Others items first, then one item per bill type id with its name as
     * caption. Because this is a LinkedHashMap, a bill type keyed "All" or "Others" would replace
     * that item's value while keeping its position.
     */
    public Map<String, ComboItem> buildSourceBillTypeItems(Map<String, String> map) {

        Map<String, ComboItem> items = new LinkedHashMap<>(16);

        ComboItem all = new ComboItem(new LocaleString(ResManager.loadKDString("全部类型", "CtConvertRuleEdit_15", "bos-ctbotp-formplugin", new Object[0])), "All");
        items.put(all.getValue(), all);

        ComboItem other = new ComboItem(new LocaleString(ResManager.loadKDString("上述类型之外", "CtConvertRuleEdit_16", "bos-ctbotp-formplugin", new Object[0])), "Others");
        items.put(other.getValue(), other);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            ComboItem comboItem = new ComboItem(new LocaleString(entry.getValue()), entry.getKey());
            items.put(entry.getKey(), comboItem);
        }

        return items;
    }

    /**
     * Same mapping without the All and Others entries, following the input map's iteration order.
     */
    public Map<String, ComboItem> buildTargetBillTypeItems(Map<String, String> map) {
        Map<String, ComboItem> items = new LinkedHashMap<>(16);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            ComboItem comboItem = new ComboItem(new LocaleString(entry.getValue()), entry.getKey());
            items.put(entry.getKey(), comboItem);

        }
        return items;
    }

    /**
     * Removes, in place through the iterator, null columns, columns without a fieldName, and
     * columns whose field in the entity is a picture property. A fieldName missing from the
     * entity's fields is kept, since a null lookup is not a PictureProp.
     */
    private void removeInvalidFilterColumns(MainEntityType entityType, List<Map<String, Object>> cols) {
        Map<String, IDataEntityProperty> fields = entityType.getAllFields();
        Iterator<Map<String, Object>> iterator = cols.iterator();

        while (iterator.hasNext()) {
            Map<String, Object> col = iterator.next();
            if (col == null || col.get("fieldName") == null || fields.get(col.get("fieldName")) instanceof PictureProp) {
                iterator.remove();
            }
        }
    }

    /**
     * Writes the convert and sum types as strings of their enum values; autoMatchFields later
     * parses the convert type back with Integer.parseInt. A source-field mapping writes the key
     * and display name and clears the formula cells. Any other type clears the source cells, and
     * Formula, ByCondition or CONSTANT store their object as JSON together with its description.
     */
    private void fillFieldMapRow(Map<String, String> sourceFieldNameMap, CtFieldMapItem fieldMapItem, int rowIndex) {
        RequestContext.get().getLang().toString();

        this.getModel().setValue("fconverttype",  String.valueOf(fieldMapItem.getCtFieldConvertType().getValue()), rowIndex);
        this.getModel().setValue("fsumtype", String.valueOf(fieldMapItem.getCtFieldSumType().getValue()), rowIndex);
        if (fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.SourceField) {
            String sourceFieldKey = fieldMapItem.getSourceFieldKey();
            // A key absent from the name map yields null for the name cell; only a null map gives
            // an empty string.
            String sourceFieldName = sourceFieldNameMap == null ? "" : sourceFieldNameMap.get(sourceFieldKey);
            this.getModel().setValue("fsourcefield", sourceFieldKey, rowIndex);
            this.getModel().setValue("fsourcefieldname", sourceFieldName, rowIndex);
            // 清空关联字段
            this.getModel().setValue("ffieldformula", "", rowIndex);
            this.getModel().setValue("ffieldformuladesc", "", rowIndex);
        } else {
            this.getModel().setValue("fsourcefield", "", rowIndex);
            this.getModel().setValue("fsourcefieldname", "", rowIndex);

            String formula;
            if (fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.Formula) {
                if (fieldMapItem.getFormula() == null) {
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                } else {
                    formula = SerializationUtils.toJsonString(fieldMapItem.getFormula());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getFormula().getExprDesc(), rowIndex);
                }
            } else if (fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.ByCondition) {
                if (fieldMapItem.getValByConditions() == null) {
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                } else {
                    formula = SerializationUtils.toJsonString(fieldMapItem.getValByConditions());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getValByConditions().getDescription(), rowIndex);
                }
            } else if (fieldMapItem.getCtFieldConvertType() == CtFieldConvertType.CONSTANT) {
                if (fieldMapItem.getConstant() == null) {
                    this.getModel().setValue("ffieldformula", "", rowIndex);
                    this.getModel().setValue("ffieldformuladesc", "", rowIndex);
                } else {
                    formula = SerializationUtils.toJsonString(fieldMapItem.getConstant());
                    this.getModel().setValue("ffieldformula", formula, rowIndex);
                    this.getModel().setValue("ffieldformuladesc", fieldMapItem.getConstant().getExprTran(), rowIndex);
                }
            }
        }

    }

    /**
     * Fills the source field of each row that uses the source-field convert type and has no source
     * yet. Matching uses the same key on both sides: the target field key is looked up on both
     * entities. A match needs equal class names and a non-blank source alias. Outside mirror sync,
     * the target field must also belong to a target link entity and support automatic batching.
     */
    public void autoMatchFields(boolean mirrorsync) {
        // A separate helper instance over the same view; it shadows the shared field for the rest
        // of the method.
        CtGetRuleHelper getRuleHelper = new CtGetRuleHelper(this.getView(), this.plugin);

        String sourceEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.getView());
        String sourceTenant = CtRuleCacheHelper.getSourceTenant(this.getView());
        String sourceAccountId = CtRuleCacheHelper.getSourceDataCenter(this.getView());
        String targetEntityNumber = CtRuleCacheHelper.getTargetEntityNumber(this.getView());
        String targetTenant = CtRuleCacheHelper.getTargetTenant(this.getView());
        String targetAccountId = CtRuleCacheHelper.getTargetDataCenter(this.getView());
        HashSet<String> tgtLinkEntitys = getRuleHelper.getTargetLinkEntitys();

        // 收集未指定源字段、且按源字段转换的目标字段
        int rowCount = this.getModel().getEntryRowCount("fieldmappolicy");
        List<String> fields = new ArrayList<>(16);
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String sourceFieldKey = (String) this.getModel().getValue("fsourcefield", rowIndex);

            if (StringUtils.isNotBlank(sourceFieldKey)) {
                continue;
            }
            int convertType = Integer.parseInt((String) this.getModel().getValue("fconverttype", rowIndex));
            if (convertType != CtFieldConvertType.SourceField.getValue()) {
                continue;
            }
            String targetFieldKey = (String) this.getModel().getValue("ftargetfield", rowIndex);
            fields.add(targetFieldKey);
        }
        Map<String, DynamicPropertyDto> targetFields = getRuleHelper.autoMatchFieldsProperty(targetTenant, targetAccountId, targetEntityNumber, fields);
        Map<String, DynamicPropertyDto> sourceFields = getRuleHelper.autoMatchFieldsProperty(sourceTenant, sourceAccountId, sourceEntityNumber, fields);

        // The second pass repeats the same skips, because the property maps cover only the
        // collected keys.
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            String sourceFieldKey = (String) this.getModel().getValue("fsourcefield", rowIndex);

            if (StringUtils.isNotBlank(sourceFieldKey)) {
                continue;
            }
            int convertType = Integer.parseInt((String) this.getModel().getValue("fconverttype", rowIndex));
            if (convertType != CtFieldConvertType.SourceField.getValue()) {
                continue;
            }
            String targetFieldKey = (String) this.getModel().getValue("ftargetfield", rowIndex);
            // The JSON round trip turns the map value into a DynamicPropertyDto; rows whose target
            // has a blank class name are skipped.
            DynamicPropertyDto targetField = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(targetFields.get(targetFieldKey)), DynamicPropertyDto.class);
            if (StringUtils.isBlank(targetField.getClassName())) {
                continue;
            }
            if (!mirrorsync && !tgtLinkEntitys.contains(targetField.getParentName())) {
                continue;
            }
            if (!mirrorsync) {
                Boolean isSupportAutoBatch = targetField.getSupportAutoBatch();
                if (!isSupportAutoBatch) {
                    continue;
                }
            }
            DynamicPropertyDto sourceField = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(sourceFields.get(targetFieldKey)), DynamicPropertyDto.class);
            // Only a source field with the same property class and a non-blank alias is taken; its
            // field name and display name then fill the row.
            if (sourceField == null || !targetField.getClassName().equals(sourceField.getClassName()) || !StringUtils.isNotBlank(sourceField.getAlias())) {
                continue;
            }
            this.getModel().setValue("fsourcefield", sourceField.getFieldName(), rowIndex);
            this.getModel().setValue("fsourcefieldname", sourceField.getDisplayName(), rowIndex);
        }
    }

    /**
     * Empties both source cells of one row; the convert type and formula cells are left as they
     * are.
     */
    public void clearSourceField(int row) {
        this.getModel().setValue("fsourcefield", "", row);
        this.getModel().setValue("fsourcefieldname", "", row);
    }
}
