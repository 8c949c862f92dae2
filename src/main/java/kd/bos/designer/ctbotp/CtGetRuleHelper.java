/*
 * Copies the values a user keeps on a cross-tenant convert-rule designer form into a
 * CtConvertRuleElement, and fetches entity metadata, field matches, field captions and entity keys
 * from a remote service through CtBotpApiUtils. getRule is the entry point: it writes base info
 * first, returns early when the source or target entity number is blank, and otherwise fills each
 * policy in a fixed order. The list-based policies (bill type, attachment panel, field map,
 * filter, plugin) clear their items and rebuild them from the form's entry rows, so calling
 * getRule again does not duplicate items. getMainEntityType stores the remote reply's data node in
 * the form's page cache under a key from getKey. getMainEntityTypeFromCache and
 * clearManEntityTypeCache use the same key.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.ctbotp.CtAttachmentPanelMapItem;
import kd.bos.entity.ctbotp.CtAttachmentPanelMapPolicy;
import kd.bos.entity.ctbotp.CtBillTypeMapItem;
import kd.bos.entity.ctbotp.CtBillTypeMapPolicy;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldMapPolicy;
import kd.bos.entity.ctbotp.CtFieldSumType;
import kd.bos.entity.ctbotp.CtFilterPolicy;
import kd.bos.entity.ctbotp.CtGroupByMode;
import kd.bos.entity.ctbotp.CtGroupByPolicy;
import kd.bos.entity.ctbotp.CtLinkEntityPolicy;
import kd.bos.entity.ctbotp.CtPlugInPolicy;
import kd.bos.entity.ctbotp.apiparam.CtAutoMatchFieldsReq;
import kd.bos.entity.ctbotp.apiparam.CtFieldCaptionReq;
import kd.bos.entity.ctbotp.apiparam.CtMainEntityTypeReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.DynamicPropertyDto;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

public class CtGetRuleHelper {

    /**
     * Resource project name passed to ResManager.loadKDString so the missing-tenant-path message
     * is looked up in this project's resources.
     */
    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";

    /**
     * Form view set once by the constructor; every getter reads the data model or page cache
     * through it, so one helper serves one form.
     */
    private IFormView view;

    private AbstractFormPlugin plugin;

    public CtGetRuleHelper(IFormView view, AbstractFormPlugin plugin) {
        this.view = view;
        this.plugin = plugin;
    }

    private IFormView getView() {
        return this.view;
    }

    private IDataModel getModel() {
        return this.view.getModel();
    }

    /**
     * 获取表单的会话
     * 
     * @return
     */
    private IPageCache getPageCache() {
        return this.view.getPageCache();
    }

    /**
     * 获取单据转化规则
     * 
     * @return
     */

    public CtConvertRuleElement getRule(CtConvertRuleElement rule) {
        // Asks the model for its data entity with the argument true before any field is read; the
        // returned object is not kept.
        getModel().getDataEntity(true);
        // 获取插件设置界面上维护的数据
        // 基础信息
        getBaseInfo(rule);

        // With no source or target entity only base info is written; link, mapping, grouping,
        // filter, plugin and option policies keep whatever the rule already held.
        if (StringUtils.isBlank(rule.getSourceEntityNumber()) || StringUtils.isBlank(rule.getTargetEntityNumber()))
            return rule;

        // 获取链接实体信息配置
        getLinkEntryPolicy(rule);
        // 获取单据类型映射信息
        getBillTypeMapPolicy(rule);
        // 获取字段映射信息
        getFieldMapPolicy(rule);
        // 获取单据附件面板映射信息
        getAttachmentPanelMapPolicy(rule);
        // 获取分组合并信息
        getGroupByPolicy(rule);
        // 获取过滤条件信息
        getFilterPolicyPolicy(rule);
        // 获取插件信息
        getPluginPolicy(rule);
        // 获取操作选项
        getOptionPolicy(rule);
        return rule;
    }

    /**
     * Writes localized names under the current request language only, so text for other languages
     * in each LocaleString is left unchanged. It throws before the run condition is parsed when no
     * tenant path is bound, and it calls CtRuleCacheHelper.setTenantInfo last so that call sees
     * the tenant path set here.
     */
    private void getBaseInfo(CtConvertRuleElement rule) {

        String localeId = RequestContext.get().getLang().toString();
        // Only the name is created when missing; the other four LocaleString getters are used as
        // returned, so the rule must already hold them.
        if (rule.getName() == null)
            rule.setName(new LocaleString());
        rule.getName().setItem(localeId, (String) getModel().getValue("fname"));
        rule.getsBizAppName().setItem(localeId, (String) getModel().getValue("fsbizappname"));
        rule.getSourceEntityName().setItem(localeId, (String) getModel().getValue("fsourceentityname"));
        rule.gettBizAppName().setItem(localeId, (String) getModel().getValue("ftbizappname"));
        rule.getTargetEntityName().setItem(localeId, (String) getModel().getValue("ftargetentityname"));
        rule.setEnabled((Boolean) getModel().getValue("fenabled"));
        // The value is cast and unboxed, so the fmirrorsync field must hold a Boolean; the same
        // holds for fenabled above and for fmirrorupdate below.
        boolean mirrorsync = (Boolean) getModel().getValue("fmirrorsync");
        rule.setMirrorSync(mirrorsync);
        // Mirror update depends on mirror sync: with fmirrorsync false and fmirrorupdate true the
        // rule is still stored with mirror update false.
        if (!mirrorsync) {
            rule.setMirrorUpdate(false);
        } else {
            rule.setMirrorUpdate((Boolean) getModel().getValue("fmirrorupdate"));
        }

        String syncType = (String) getModel().getValue("synctype");
        rule.setSyncType(syncType);
        DynamicObject tenantPath = (DynamicObject) getModel().getValue("tenantpath");
        // The message names the rule by its id so the user can tell which rule lacks a tenant
        // path.
        if (tenantPath == null) {
            throw new KDBizException(
                    String.format(ResManager.loadKDString("标识为:%s的规则未绑定租户路线。", "CtConvertRuleEdit_59", BOS_CTBOTP_PLUGIN),
                            rule.getId()));
        }
        rule.setTenantPath(tenantPath.getString("number"));

        String runConditionJson = (String) getModel().getValue("fruncondition");

        // A blank run condition clears any condition the rule held before, instead of keeping it.
        if (StringUtils.isBlank(runConditionJson)) {
            rule.setCtCRCondition(null);
        } else {
            CtCRCondition condition = SerializationUtils.fromJsonString(runConditionJson,
                    CtCRCondition.class);
            rule.setCtCRCondition(condition);
        }

        CtRuleCacheHelper.setTenantInfo(rule);
    }

    /**
     * 
     * 获取单据链接实体解析键值
     * 
     */
    private void getLinkEntryPolicy(CtConvertRuleElement rule) {
        // In the mirror-sync branch only the entry keys and entity keys are written; the source
        // and target sub-entry keys on the policy keep their earlier values.
        CtLinkEntityPolicy policy = rule.getCtLinkEntityPolicy();
        if (rule.isMirrorSync()) {
            String targetLinkEntry = (String) getModel().getValue("ftargetentrykey");
            String targetLinkEntityKeys = (String) getModel().getValue("ftargetlkentitykeys");
            String sourceLinkEntityKeys = (String) getModel().getValue("fsourcelkentitykeys");
            String sourceLinkEntry = (String) getModel().getValue("fsourceentrykey");
            policy.setTargetEntryKey(targetLinkEntry);
            policy.setTargetEntityKeys(targetLinkEntityKeys);
            policy.setSourceEntryKey(sourceLinkEntry);
            policy.setSourceEntityKeys(sourceLinkEntityKeys);
        } else {
            String targetLinkEntry = (String) getModel().getValue("ftargetentrykey");
            String targetLinkEntityKeys = (String) getModel().getValue("ftargetlkentitykeys");
            String targetLinkSubEntry = (String) getModel().getValue("ftargetsubentrykey");
            String sourceLinkEntry = (String) getModel().getValue("fsourceentrykey");
            String sourceLinkEntityKeys = (String) getModel().getValue("fsourcelkentitykeys");
            String sourceLinkSubEntry = (String) getModel().getValue("fsourcesubentrykey");
            policy.setTargetEntryKey(targetLinkEntry);
            policy.setTargetEntityKeys(targetLinkEntityKeys);
            policy.setTargetSubEntryKey(targetLinkSubEntry);
            policy.setSourceEntryKey(sourceLinkEntry);
            policy.setSourceEntityKeys(sourceLinkEntityKeys);
            policy.setSourceSubEntryKey(sourceLinkSubEntry);
        }

    }

    /**
     * 获取单据类型映射信息
     */
    public void getBillTypeMapPolicy(CtConvertRuleElement rule) {
        // Items are rebuilt in row order and seq restarts at 1 on every call, so seq always equals
        // the row's position in the entry.
        CtBillTypeMapPolicy policy = rule.getCtBillTypeMapPolicy();
        policy.getItems().clear();
        DynamicObjectCollection rows = getModel().getEntryEntity("billtypemappolicy");
        int seq = 1;
        for (DynamicObject row : rows) {
            CtBillTypeMapItem mapItem = new CtBillTypeMapItem();
            mapItem.setId(row.getString("billtypemapitemid"));
            mapItem.setSeq(seq);
            String sourceType = row.getString("sourcebilltype");

            // Source bill type text is matched without regard to case: "all" becomes "All" and
            // "OTHERS" becomes "Others", both with id 0. Any other non-blank text is parsed as a
            // long, e.g. "123456" gives type Spec with id 123456, and non-numeric text makes
            // Long.parseLong throw. Blank text gives Spec with id 0.
            if (StringUtils.equalsIgnoreCase(sourceType, "All")) {
                mapItem.setSourceType("All");
                mapItem.setSourceBillTypeId(0);
            } else if (StringUtils.equalsIgnoreCase(sourceType, "Others")) {
                mapItem.setSourceType("Others");
                mapItem.setSourceBillTypeId(0);
            } else if (StringUtils.isNotBlank(sourceType)) {
                mapItem.setSourceType("Spec");
                mapItem.setSourceBillTypeId(Long.parseLong(sourceType));
            } else {

                mapItem.setSourceType("Spec");
                mapItem.setSourceBillTypeId(0);
            }

            String pushType = row.getString("pushtype");
            String targetBillTypeId = row.getString("targetbilltype");

            mapItem.setPushType(pushType);
            // A target bill type id is kept only when the push type is Spec or NoSpec, e.g. push
            // type "Spec" with target "88" stores 88; any other push type, or a blank target,
            // stores 0.
            if (StringUtils.isBlank(targetBillTypeId)) {
                mapItem.setTargetBillTypeId(0);
            } else {
                if (StringUtils.equalsIgnoreCase(pushType, "Spec")
                        || StringUtils.equalsIgnoreCase(pushType, "NoSpec")) {
                    mapItem.setTargetBillTypeId(Long.parseLong(targetBillTypeId));
                } else {
                    mapItem.setTargetBillTypeId(0);
                }
            }

            policy.getItems().add(mapItem);
            seq++;
        }
    }

    /**
     * 获取单据附件映射信息
     */
    public void getAttachmentPanelMapPolicy(CtConvertRuleElement rule) {
        // Each row's source panel, target panel and merge type are copied as plain strings with no
        // checks; seq follows row order from 1, as in the bill type mapping.
        CtAttachmentPanelMapPolicy policy = rule.getCtAttachmentPanelMapPolicy();
        policy.getItems().clear();
        DynamicObjectCollection rows = getModel().getEntryEntity("attachmentpanelmappolicy");
        int seq = 1;
        for (DynamicObject row : rows) {
            CtAttachmentPanelMapItem mapItem = new CtAttachmentPanelMapItem();
            mapItem.setId(row.getString("attachmentpanelmapitemid"));
            mapItem.setSeq(seq);
            String sourceAttachmentPanel = row.getString("sourceattachmentpanel");
            mapItem.setSourceAttachmentPanel(sourceAttachmentPanel);
            String targetAttachmentPanel = row.getString("targetattachmentpanel");
            mapItem.setTargetAttachmentPanel(targetAttachmentPanel);
            String attachmentPanelMergeType = row.getString("attachmentmergetype");
            mapItem.setAttachmentPanelMergeType(attachmentPanelMergeType);
            policy.getItems().add(mapItem);
            seq++;
        }
    }

    /**
     * 获取字段映射信息
     */
    private void getFieldMapPolicy(CtConvertRuleElement rule) {
        RequestContext.get().getLang().toString();
        CtFieldMapPolicy policy = rule.getCtFieldMapPolicy();
        policy.getCtFieldMapItems().clear();
        DynamicObjectCollection rows = getModel().getEntryEntity("fieldmappolicy");
        // A row whose target field is blank is skipped and yields no item, so the item list can be
        // shorter than the entry.
        for (DynamicObject row : rows) {
            CtFieldMapItem item = new CtFieldMapItem();
            String targetFieldKey = row.getString("ftargetfield");
            String targetentitykeys = row.getString("ftargetentitykeys");

            String targetFieldType = row.getString("ftargetfieldtype");
            if (StringUtils.isBlank(targetFieldKey)) {
                continue;
            }

            String tFieldBaseDataNumber = row.getString("ftbasedataentitytype");
            item.setTargetFieldKey(targetFieldKey);
            item.setTargetEntityKeys(targetentitykeys);
            item.setTargetFieldType(targetFieldType);
            item.setTargetFieldBaseDataNumber(tFieldBaseDataNumber);

            // A blank convert type defaults to SourceField; otherwise the text is parsed as an int
            // and compared with each enum value in turn. A number matching none of the four leaves
            // the item's convert type unset, but the item is still added.
            String convertTypeFldValue = row.getString("fconverttype");
            int convertType = StringUtils.isBlank(convertTypeFldValue) ? CtFieldConvertType.SourceField.getValue()
                    : Integer.parseInt(convertTypeFldValue);
            String sourceFieldKey = row.getString("fsourcefield");
            String formula = row.getString("ffieldformula");

            if (CtFieldConvertType.SourceField.getValue() == convertType) {
                item.setCtFieldConvertType(CtFieldConvertType.SourceField);
                item.setSourceFieldKey(sourceFieldKey);
            } else if (CtFieldConvertType.Formula.getValue() == convertType) {
                item.setCtFieldConvertType(CtFieldConvertType.Formula);
                // A blank formula leaves the item's formula unset; only non-blank JSON is parsed
                // into a CRFormula.
                if (StringUtils.isNotBlank(formula)) {
                    CRFormula crFormula = SerializationUtils.fromJsonString(formula, CRFormula.class);
                    item.setFormula(crFormula);
                }
            } else if (CtFieldConvertType.ByCondition.getValue() == convertType) {
                item.setCtFieldConvertType(CtFieldConvertType.ByCondition);
                if (StringUtils.isNotBlank(formula)) {
                    CtCRValByConditions valByConditions = SerializationUtils.fromJsonString(formula, CtCRValByConditions.class);
                    item.setValByConditions(valByConditions);
                }
            } else if (CtFieldConvertType.CONSTANT.getValue() == convertType) {

                item.setCtFieldConvertType(CtFieldConvertType.CONSTANT);
                if (StringUtils.isNotBlank(formula)) {
                    CRFormula constant = SerializationUtils.fromJsonString(formula, CRFormula.class);
                    item.setConstant(constant);
                }

            }
            // A blank sum type defaults to First; otherwise the parsed number is mapped through
            // CtFieldSumType.valueOf.
            String sumTypeFldValue = row.getString("fsumtype");
            int sumType = StringUtils.isBlank(sumTypeFldValue) ? CtFieldSumType.First.getValue()
                    : Integer.parseInt(sumTypeFldValue);
            item.setCtFieldSumType(CtFieldSumType.valueOf(sumType));
            policy.getCtFieldMapItems().add(item);
        }
    }

    /**
     * 获取分组合并选项
     * 
     * @param rule
     */
    private void getGroupByPolicy(CtConvertRuleElement rule) {
        getModel();
        CtGroupByPolicy policy = rule.getCtGroupByPolicy();
        // The three combo values are parsed with Integer.parseInt, so each combo must hold numeric
        // text; null or blank text throws NumberFormatException.
        int comboInt = Integer.parseInt((String) getModel().getValue("g_billcombo"));
        policy.setGroupByMode(CtGroupByMode.valueOf(comboInt));

        int comboInt2 = Integer.parseInt((String) getModel().getValue("g_entrycombo"));
        policy.setCtGroupByMode2(CtGroupByMode.valueOf(comboInt2));
        int comboInt3 = Integer.parseInt((String) getModel().getValue("g_subentrycombo"));
        policy.setCtGroupByMode3(CtGroupByMode.valueOf(comboInt3));

        // Each level's grouping fields come from its own entry and column and are stored as one
        // comma-joined string.
        String groupByField = getGroupByField("g_billentry", "g_billentrykey");
        String groupByField2 = getGroupByField("g_entry", "g_entrykey");
        String groupByField3 = getGroupByField("g_subentry", "g_subentrykey");

        policy.setGroupByField(groupByField);
        policy.setGroupByField2(groupByField2);
        policy.setGroupByField3(groupByField3);
    }

    /**
     * Reads the named column from each row of the entry in row order and joins the values with
     * commas, e.g. two rows holding "org" and "currency" give "org,currency". The list's initial
     * capacity of 10 only sizes the buffer and is not a limit.
     */
    public String getGroupByField(String entryKey, String key) {
        List<String> list = new ArrayList<String>(10);
        int count = getModel().getEntryRowCount(entryKey);
        for (int i = 0; i < count; i++) {
            String fieldKey = (String) getModel().getValue(key, i);
            list.add(fieldKey);
        }
        return StringUtils.join(list.toArray(), ",");
    }

    /**
     * 获取过滤条件信息
     * 
     * @param rule
     */
    private void getFilterPolicyPolicy(CtConvertRuleElement rule) {
        CtFilterPolicy filterPolicy = rule.getCtFilterPolicy();

        // A rule without a filter policy gets a new one, so the condition list below can be
        // cleared and filled.
        if (filterPolicy == null) {
            filterPolicy = new CtFilterPolicy();
            rule.setCtFilterPolicy(filterPolicy);
        }
        String localeId = RequestContext.get().getLang().toString();
        // Conditions are rebuilt from the adv_filter rows; rows with blank JSON are skipped, but
        // seq is the row index plus one, so gaps can appear, e.g. filled rows 0 and 2 give seq 1
        // and 3.
        filterPolicy.getConditionList().clear();
        int rowCount = getModel().getEntryRowCount("adv_filter");
        for (int row = 0; row < rowCount; row++) {
            CtCRCondition condition = null;
            String runConditionJson = (String) getModel().getValue("advfilterjson", row);

            if (!StringUtils.isBlank(runConditionJson)) {
                condition = SerializationUtils.fromJsonString(runConditionJson, CtCRCondition.class);
                // The enable flag, seq, id and description from the row override whatever the
                // parsed JSON held.
                condition.setEnabled((Boolean) getModel().getValue("advfilterenable", row));
                condition.setSeq(row + 1);
                condition.setId((String) getModel().getValue("ft_id", row));
                // The description cell is cast to OrmLocaleValue and only its value for the
                // current language is written into the condition's description.
                condition.getDescription().setItem(localeId,
                        ((OrmLocaleValue) getModel().getValue("advfilterdesc", row)).getLocaleValue());
                filterPolicy.getConditionList().add(condition);
            }
        }
        String dataRangeMode = (String) getModel().getValue("datarangemode");
        filterPolicy.setDataRangeMode(dataRangeMode);
    }

    /**
     * 获取插件信息
     * 
     * @param rule
     */
    private void getPluginPolicy(CtConvertRuleElement rule) {
        // Plugins are rebuilt from the pluginpolicy rows in the same way as filter conditions:
        // blank rows are skipped and seq is the row index plus one.
        String entityKey = "pluginpolicy";
        int rowCount = getModel().getEntryRowCount(entityKey);
        CtPlugInPolicy policy = rule.getCtPlugInPolicy();
        policy.getPlugins().clear();
        for (int row = 0; row < rowCount; row++) {
            String crplugJson = (String) getModel().getValue("f_pl_plugin", row);
            if (!StringUtils.isBlank(crplugJson)) {

                CRPlugin crPlugin = SerializationUtils.fromJsonString(crplugJson, CRPlugin.class);

                crPlugin.setSeq(row + 1);
                // The row's enable flag overrides any enabled value carried in the plugin JSON.
                crPlugin.setEnabled((Boolean) getModel().getValue("f_pl_enabled", row));

                policy.getPlugins().add(crPlugin);
            }
        }
    }

    /**
     * 获取操作选项
     * 
     * @param rule
     */
    private void getOptionPolicy(CtConvertRuleElement rule) {
        // The six operation options are copied straight from form fields; the Boolean fields are
        // unboxed by the setters' callers, so each must hold a value.
        rule.getCtOptionPolicy().setBatchPush((Boolean) getModel().getValue("batchpush"));
        rule.getCtOptionPolicy().setPushOneTime((Boolean) getModel().getValue("pushonetime"));
        rule.getCtOptionPolicy().setTargetBillOp((String) getModel().getValue("targetbillopcombo"));
        rule.getCtOptionPolicy().setChecknewright((Boolean) getModel().getValue("checknewright"));
        rule.getCtOptionPolicy().setChecksubmitright((Boolean) getModel().getValue("checksubmitright"));
        rule.getCtOptionPolicy().setCheckauditright((Boolean) getModel().getValue("checkauditright"));
    }

    /**
     * 获取目标单据实体关联实体
     * 
     * @return
     */
    public HashSet<String> getTargetLinkEntitys() {

        // Starts with the target entity number from CtRuleCacheHelper. The entry key is added only
        // when non-blank and different from that number, and the sub-entry key is looked at only
        // when the entry key was added. E.g. "bill", "entry", "sub" gives {bill, entry, sub},
        // while a blank entry gives {bill} even when a sub-entry is set.
        HashSet<String> linkEntitys = new HashSet<>();
        String entityNumber = CtRuleCacheHelper.getTargetEntityNumber(getView());
        linkEntitys.add(entityNumber);
        String linkEntry = (String) getModel().getValue("ftargetentrykey");
        String linkSubEntry = (String) getModel().getValue("ftargetsubentrykey");
        if (StringUtils.isNotBlank(linkEntry) && !linkEntitys.contains(linkEntry)) {
            linkEntitys.add(linkEntry);
            if (StringUtils.isNotBlank(linkSubEntry) && !linkEntitys.contains(linkSubEntry)) {
                linkEntitys.add(linkSubEntry);
            }
        }
        return linkEntitys;
    }

    /**
     * 获取源单据实体关联实体
     * 
     * @return
     */
    public HashSet<String> getSourceLinkEntitys() {

        // Source-side counterpart of getTargetLinkEntitys, reading the source entry and sub-entry
        // keys with the same rules.
        HashSet<String> linkEntitys = new HashSet<>();
        String entityNumber = CtRuleCacheHelper.getSourceEntityNumber(getView());
        linkEntitys.add(entityNumber);
        String linkEntry = (String) getModel().getValue("fsourceentrykey");
        String linkSubEntry = (String) getModel().getValue("fsourcesubentrykey");
        if (StringUtils.isNotBlank(linkEntry) && !linkEntitys.contains(linkEntry)) {
            linkEntitys.add(linkEntry);
            if (StringUtils.isNotBlank(linkSubEntry) && !linkEntitys.contains(linkSubEntry)) {
                linkEntitys.add(linkSubEntry);
            }
        }
        return linkEntitys;
    }

    /**
     * Returns the main entity type from the page cache when present. Otherwise it posts a request
     * carrying the entity number, target flag, mirror-sync flag and current language. For a source
     * bill the request also lists source field keys from the rule's field mappings, so the field
     * map policy should be filled first.
     */
    public MainEntityTypeDto getMainEntityType(String tenant, String accountId, String entityNumber,
            Boolean isTargetBill, CtConvertRuleElement ruleElement) {

        MainEntityTypeDto mainEntityTypeDto = null;
        String key = getKey(tenant, accountId, entityNumber, isTargetBill);
        String mainEntityTypeJson = getPageCache().get(key);

        if (StringUtils.isBlank(mainEntityTypeJson)) {
            String localeId = RequestContext.get().getLang().toString();
            CtMainEntityTypeReq mainEntityTypeReq = new CtMainEntityTypeReq(entityNumber, isTargetBill,
                    ruleElement.isMirrorSync(), localeId);
            if (!isTargetBill) {
                CtFieldMapPolicy policy = ruleElement.getCtFieldMapPolicy();
                List<String> sourceFieldKeyList = new ArrayList<String>(16);
                for (CtFieldMapItem item : policy.getCtFieldMapItems()) {
                    String sourceFieldKey = item.getSourceFieldKey();
                    // Only mappings of type SourceField with a non-blank source key are sent;
                    // formula, condition and constant mappings contribute no keys.
                    if (item.getCtFieldConvertType() == CtFieldConvertType.SourceField
                            && StringUtils.isNotBlank(sourceFieldKey)) {
                        sourceFieldKeyList.add(sourceFieldKey);
                    }
                }
                mainEntityTypeReq.setSourceFieldKeys(sourceFieldKeyList);
            }

            String result = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.GETMAINENTITYINFO,
                    SerializationUtils.toJsonString(mainEntityTypeReq));
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result,
                    Map.class);

            // The raw "data" node is cached as JSON before it is converted, so later calls for the
            // same key read the page cache instead of posting again. A reply without data is not
            // cached, so the next call asks again.
            if (openApiResult.get("data") != null) {
                getPageCache().put(key, SerializationUtils.toJsonString(openApiResult.get("data")));
            }
            // The DTO is built by writing the data node back to JSON and parsing it as
            // MainEntityTypeDto, the same form that the cached branch below parses.
            mainEntityTypeDto = SerializationUtils.fromJsonString(
                    SerializationUtils.toJsonString(openApiResult.get("data")), MainEntityTypeDto.class);
        } else {
            mainEntityTypeDto = SerializationUtils.fromJsonString(mainEntityTypeJson,
                    MainEntityTypeDto.class);
        }

        return mainEntityTypeDto;

    }

    /**
     * Reads only the page cache and never calls the remote service; it returns null when nothing
     * is cached for the key.
     */
    public MainEntityTypeDto getMainEntityTypeFromCache(String tenant, String accountId, String entityNumber,
            Boolean isTargetBill) {
        MainEntityTypeDto mainEntityTypeDto = null;
        String key = getKey(tenant, accountId, entityNumber, isTargetBill);
        String mainEntityTypeJson = getPageCache().get(key);

        if (StringUtils.isNotBlank(mainEntityTypeJson)) {
            mainEntityTypeDto = SerializationUtils.fromJsonString(mainEntityTypeJson,
                    MainEntityTypeDto.class);
        }
        return mainEntityTypeDto;

    }

    /**
     * Builds the page cache key, e.g. tenant "t1", account "a1", entity "bill" as target gives
     * "t1_a1_bill_ManinDto_T". Source and target metadata for one entity are therefore cached
     * apart. isTargetBill is unboxed, so it must not be null.
     */
    private String getKey(String tenant, String accountId, String entityNumber, Boolean isTargetBill) {

        String key = tenant + "_" + accountId + "_" + entityNumber + "_ManinDto";
        if (isTargetBill) {
            key += "_T";
        } else {
            key += "_S";
        }
        return key;
    }

    /**
     * Removing the entry makes the next getMainEntityType call for the same key post to the remote
     * service again.
     */
    public void clearManEntityTypeCache(String tenant, String accountId, String entityNumber, Boolean isTargetBill) {

        String key = getKey(tenant, accountId, entityNumber, isTargetBill);

        this.getPageCache().remove(key);

    }

    /**
     * Posts the entity number and field keys and returns the reply's data map only when the
     * status, read through its string form, parses as true; otherwise an empty map is returned.
     */
    public Map<String, DynamicPropertyDto> autoMatchFieldsProperty(String tenant, String accountId, String entityNumber,
            List<String> fields) {
        Map<String, DynamicPropertyDto> targetField = new HashMap<String, DynamicPropertyDto>(16);
        CtAutoMatchFieldsReq req = new CtAutoMatchFieldsReq();
        req.setEntityNumber(entityNumber);
        req.setFieldKeys(fields);
        String result = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.GETAUTOMATCHFIELDS,
                SerializationUtils.toJsonString(req));
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);

        if (Boolean.parseBoolean(openApiResult.get("status").toString())) {
            targetField = (Map<String, DynamicPropertyDto>) SerializationUtils
                    .fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), Map.class);
        }

        return targetField;
    }

    /**
     * 根据本地化id获取字段标题
     * 
     * @param tenant
     * @param accountId
     * @param sourceEntityNumber
     * @param fieldPropName
     * @return
     */
    public String getFieldCaption(String tenant, String accountId, String sourceEntityNumber, String fieldPropName) {
        // Posts the entity number, property name and current language id and returns the data node
        // as text. A blank reply yields an empty string, and a reply without data yields the text
        // "null" from String.valueOf.
        CtFieldCaptionReq param = new CtFieldCaptionReq();
        param.setSourceEntityNumber(sourceEntityNumber);
        param.setFieldPropName(fieldPropName);
        param.setLocalId(RequestContext.get().getLang().toString());
        String result = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.GETFIELDCAPTION,
                SerializationUtils.toJsonString(param));
        if (StringUtils.isNotBlank(result)) {
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result,
                    Map.class);
            return String.valueOf(openApiResult.get("data"));
        }
        return "";
    }

    /**
     * Sends a GET with the entity number and entry entity. The data text is returned only when the
     * status parses as true and errorCode equals the string "0"; a blank reply or any other
     * outcome returns an empty string.
     */
    public String buildEntityKeys(String tenant, String accountId, String entityNumber, String entryEntity) {
        Map<String, Object> param = new HashMap<>(2);
        param.put("entityNumber", entityNumber);
        param.put("entryEntity", entryEntity);
        String result = CtBotpApiUtils.get(tenant, accountId, CtApiUrlEnum.BUILDENTITYKEYS, param);
        if (StringUtils.isNotBlank(result)) {
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            if (Boolean.parseBoolean(openApiResult.get("status").toString()) && openApiResult.get("errorCode").equals("0")) {
                return openApiResult.get("data").toString();
            }
        }
        return "";
    }
}
