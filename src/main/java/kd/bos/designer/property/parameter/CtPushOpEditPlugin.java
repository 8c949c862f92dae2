/*
 * Edits the parameter of a cross-tenant push operation in a designer form. showParameter copies a
 * saved CtPushParameter into the form model and keeps it, returnParameter copies the model back,
 * and check rejects a skip-form setting that has no target bill or rule. After binding, four
 * cascading combos are filled: tenant, data center, target bill, then rule. Each level after the
 * tenant reads the tenant list that the tenant step cached as JSON in the page cache, so
 * fillTenantCombo must run first or the lower combos find no tenant and are cleared.
 */
package kd.bos.designer.property.parameter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertBill;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.operation.AbstractOpParameterPlugin;
import kd.bos.metadata.entity.operation.CtPushParameter;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;

public class CtPushOpEditPlugin extends AbstractOpParameterPlugin<CtPushParameter> {

    /**
     * Resource project passed to ResManager.loadKDString for this plugin's localized messages.
     */
    private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
    private static Log log = LogFactory.getLog(CtPushOpEditPlugin.class);

    private static final String KEY_TTENANTCODE = "ttenantcode";

    private static final String KEY_TACCOUNTID = "taccountid";

    private static final String KEY_HIDEPUSHFORM = "hidepushform";

    private static final String KEY_BILL = "targetbill";

    private static final String KEY_SYNCTYPE = "synctype";

    private static final String KEY_RULE = "rule";

    private static final String KEY_HASRIGHT = "hasright";

    private static final String KEY_MUSTSELECTRULE = "mustselectrule";

    /**
     * Page cache key for the JSON tenant list. buildTenantItems writes it and getCurrCtTenant
     * reads it back on every combo refill.
     */
    private static final String BOTP_TENANTDATA = "ct_botp_tenantdata";

    private static final String ALL_RULE = "@all";

    /**
     * Parameter last shown by showParameter. fillAccountCombo and fillBillCombo read its data
     * center and target bill to restore the saved choice after their lists are rebuilt.
     */
    private CtPushParameter ctPushParameter = new CtPushParameter();

    /**
     * Stops at the first failed condition and appends one message. A blank target bill is tested
     * before a blank rule, so with hidepushform set and both blank, only the target bill message
     * is added and false is returned. With hidepushform unset, both blanks pass.
     */
    public boolean check(StringBuilder sbMsg) {

        boolean hidepushform = (Boolean) this.getModel().getValue(KEY_HIDEPUSHFORM);
        String targetBill = (String) this.getModel().getValue(KEY_BILL);
        String rule = (String) this.getModel().getValue(KEY_RULE);
        if (hidepushform && StringUtils.isBlank(targetBill)) {
            sbMsg.append(ResManager.loadKDString("\u60a8\u52fe\u9009\u4e86\u201c\u8df3\u8fc7\u6570\u636e\u534f\u540c\u9009\u62e9\u53c2\u6570\u754c\u9762\u201d\u9009\u9879\uff0c\u5fc5\u987b\u8bbe\u7f6e\u597d\u4e0b\u63a8\u76ee\u6807\u5355\u636e\u3002",
                    "CtPushOpEditPlugin_0", BOS_CTBOTP_FORMPLUGIN));
            return false;
        }

        if (hidepushform && StringUtils.isBlank(rule)) {
            sbMsg.append(ResManager.loadKDString("\u60a8\u52fe\u9009\u4e86\u201c\u8df3\u8fc7\u6570\u636e\u534f\u540c\u9009\u62e9\u53c2\u6570\u754c\u9762\u201d\u9009\u9879\uff0c\u5fc5\u987b\u8bbe\u7f6e\u597d\u6570\u636e\u534f\u540c\u89c4\u5219\u3002",
                    "CtPushOpEditPlugin_2", BOS_CTBOTP_FORMPLUGIN));
            return false;
        }
        return true;
    }

    @Override
    protected CtPushParameter createNewOpParameter() {
        return new CtPushParameter();
    }

    /**
     * The entity type is built from the CtPushParameter class itself, not from form metadata.
     */
    protected IDataEntityType getDataEntityType() {
        return DataEntityType.getDataEntityType(CtPushParameter.class);
    }

    @Override
    protected void showParameter(CtPushParameter parameter) {
        // Kept so the combo fills can restore saved selections once their item lists exist.
        this.ctPushParameter = parameter;
        this.getModel().setValue(KEY_HIDEPUSHFORM, parameter.getHidePushForm());
        this.getModel().setValue(KEY_BILL, parameter.getTargetBill());
        this.getModel().setValue(KEY_RULE, parameter.getRuleId());
        this.getModel().setValue(KEY_TTENANTCODE, parameter.gettTenantCode());
        this.getModel().setValue(KEY_TACCOUNTID, parameter.gettAccountId());
        // A blank saved sync type is not written, so the model keeps whatever sync type value it
        // already holds.
        if (!StringUtils.isBlank(parameter.getSyncType())) {
            this.getModel().setValue(KEY_SYNCTYPE, parameter.getSyncType());
        }
        // The hasright and mustselectrule fields may be missing from the form, so each is written
        // only when the model has that property.
        if (this.getModel().getProperty(KEY_HASRIGHT) != null)
            this.getModel().setValue(KEY_HASRIGHT, parameter.isHasRight());
        if (this.getModel().getProperty(KEY_MUSTSELECTRULE) != null)
            this.getModel().setValue(KEY_MUSTSELECTRULE, parameter.isMustSelectRule());
    }

    @Override
    protected void returnParameter(CtPushParameter parameter) {
        // Unlike showParameter, the sync type is copied back even when blank. The two optional
        // flags are read only when their properties exist.
        parameter.setHidePushForm((Boolean) this.getModel().getValue(KEY_HIDEPUSHFORM));
        parameter.setTargetBill((String) this.getModel().getValue(KEY_BILL));
        parameter.setRuleId((String) this.getModel().getValue(KEY_RULE));
        parameter.settTenantCode((String) this.getModel().getValue(KEY_TTENANTCODE));
        parameter.settAccountId((String) this.getModel().getValue(KEY_TACCOUNTID));
        parameter.setSyncType((String) this.getModel().getValue(KEY_SYNCTYPE));
        if (this.getModel().getProperty(KEY_HASRIGHT) != null)
            parameter.setHasRight((Boolean) this.getModel().getValue(KEY_HASRIGHT));
        if (this.getModel().getProperty(KEY_MUSTSELECTRULE) != null)
            parameter.setMustSelectRule((Boolean) this.getModel().getValue(KEY_MUSTSELECTRULE));

    }

    /**
     * Runs top-down because each fill reads the model value chosen by the fill before it.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        fillTenantCombo();
        fillAccountCombo();
        fillBillCombo();
        fillRuleCombo();
    }

    /**
     * A tenant change refills all three lower combos, a data center change refills bill and rule,
     * and a bill or sync type change refills only the rule list.
     */
    public void propertyChanged(PropertyChangedArgs e) {
        // Refill the dependent combos below the changed field
        if (StringUtils.equals(KEY_TTENANTCODE, e.getProperty().getName())) {
            fillAccountCombo();
            fillBillCombo();
            fillRuleCombo();
        } else if (StringUtils.equals(KEY_TACCOUNTID, e.getProperty().getName())) {
            fillBillCombo();
            fillRuleCombo();
        } else if (StringUtils.equals(KEY_BILL, e.getProperty().getName())) {
            fillRuleCombo();
        } else if (StringUtils.equals(KEY_SYNCTYPE, e.getProperty().getName())) {
            fillRuleCombo();
        }
    }

    /**
     * Looks up the source entity number by the master id when the root entity has one, and
     * otherwise by the root entity's own id. With no tenant data, the combo keeps its current
     * items and nothing is cached.
     */
    private void fillTenantCombo() {
        EntityMetadata entityMetadata = this.getEntityMetadata();
        String id = entityMetadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(id);
        String srcEntityNumber = MetadataDao.getNumberById(StringUtils.isBlank(masterId) ? id : masterId);
        List<ComboItem> tenantItems = buildTenantItems(srcEntityNumber);
        if (CollectionUtils.isEmpty(tenantItems)) {
            return;
        }
        ComboEdit tenantEditor = this.getView().getControl(KEY_TTENANTCODE);
        tenantEditor.setComboItems(tenantItems);
    }

    /**
     * Loads tenant data for the current request's tenant and account and the given entity. Returns
     * null on an empty result, and in that case the page cache is not written. Captions use the
     * default language.
     */
    private List<ComboItem> buildTenantItems(String entityNumber) {
        List<CtTenantData> tenantDatas = CtConvertMetaServiceHelper.loadTenantDatas(RequestContext.get().getTenantId(),
                RequestContext.get().getAccountId(), entityNumber);
        if (CollectionUtils.isEmpty(tenantDatas)) {
            return null;
        }
        // Cached for the account, bill and rule combos
        this.getView().getPageCache().put(BOTP_TENANTDATA, SerializationUtils.toJsonString(tenantDatas));
        List<ComboItem> tenantItems = new ArrayList<>(10);
        for (CtTenantData tenantData : tenantDatas) {
            ComboItem tenantItem = new ComboItem();
            tenantItem.setValue(tenantData.getTenantNumber());
            tenantItem.setCaption(new LocaleString(Lang.defaultLang().toString(), tenantData.getTenantName()));
            tenantItems.add(tenantItem);
        }
        return tenantItems;
    }

    /**
     * Lists the selected tenant's data centers. With no tenant or no data centers, the combo is
     * emptied and its value set to an empty string.
     */
    private void fillAccountCombo() {
        CtTenantData currTenant = getCurrCtTenant();
        if (currTenant == null) {
            cleanComboEdit(KEY_TACCOUNTID);
            return;
        }
        List<ComboItem> dataCenterItems = new ArrayList<>(10);
        for (CtDataCenter dataCenter : currTenant.getDataCenter().values()) {
            ComboItem dataCenterItem = new ComboItem();
            dataCenterItem.setValue(dataCenter.getDataCenterNumber());
            dataCenterItem.setCaption(new LocaleString(dataCenter.getDataCenterName()));
            dataCenterItems.add(dataCenterItem);
        }
        if (dataCenterItems.isEmpty()) {
            cleanComboEdit(KEY_TACCOUNTID);
            return;
        }
        ComboEdit dataCenterEditor = this.getView().getControl(KEY_TACCOUNTID);
        dataCenterEditor.setComboItems(dataCenterItems);
        if (dataCenterItems.isEmpty()) {
            this.getModel().setValue(KEY_TACCOUNTID, "");
        }
        // Keep the saved data center only if the tenant still has it
        String tAccountId = ctPushParameter.gettAccountId();
        if (currTenant.getDataCenter().containsKey(tAccountId)) {
            this.getModel().setValue(KEY_TACCOUNTID, tAccountId);
        } else {
            this.getModel().setValue(KEY_TACCOUNTID, "");
        }
    }

    /**
     * Returns null when the cache is blank, no tenant is selected or the tenant code is not among
     * the loaded tenants, so the callers clear their combos. A parse failure (which is logged
     * first) ends in a KDBizException.
     */
    private CtTenantData getCurrCtTenant() {
        try {
            String teantData = this.getView().getPageCache().get(BOTP_TENANTDATA);
            if (StringUtils.isBlank(teantData)) {
                return null;
            }
            List<CtTenantData> tenantDatas = SerializationUtils.fromJsonStringToList(teantData, CtTenantData.class);
            // The model value is compared with equals against each tenant number, so the first
            // tenant whose number matches is returned.
            Object tenant = this.getModel().getValue(KEY_TTENANTCODE);
            if (StringUtils.isBlank(tenant)) {
                return null;
            }
            for (CtTenantData tenantData : tenantDatas) {
                if (tenant.equals(tenantData.getTenantNumber())) {
                    return tenantData;
                }
            }
            return null;
        } catch (Exception e) {
            log.error(e);
        }
        // Reached only when the try block throws, since every path inside it returns.
        throw new KDBizException(ResManager.loadKDString("\u65e0\u6cd5\u83b7\u53d6\u5f53\u524d\u79df\u6237\u4fe1\u606f\u3002", "CtPushOpEditPlugin_1", "bos-ctbotp-formplugin"));
    }

    /**
     * Needs both a current tenant and a data center value; a missing tenant or a blank data center
     * clears the bill combo. For a data center with bills A and B, the list becomes blank, A, B.
     */
    private void fillBillCombo() {
        CtTenantData currTenant = getCurrCtTenant();
        if (currTenant == null) {
            cleanComboEdit(KEY_BILL);
            return;
        }
        Object dataCenterNumber = this.getModel().getValue(KEY_TACCOUNTID);
        if (StringUtils.isBlank(dataCenterNumber)) {
            cleanComboEdit(KEY_BILL);
            return;
        }
        // The data center is looked up by the model value, which fillAccountCombo set from the
        // same tenant's data center keys.
        CtDataCenter dataCenter = currTenant.getDataCenter().get(dataCenterNumber);
        List<ComboItem> billItems = new ArrayList<>(10);
        // Leading blank entry so no target bill can be chosen
        ComboItem blankItem = new ComboItem();
        blankItem.setValue("");
        blankItem.setCaption(new LocaleString());
        billItems.add(blankItem);
        for (CtConvertBill bill : dataCenter.getBills().values()) {
            ComboItem billItem = new ComboItem();
            billItem.setValue(bill.getEntityNumber());
            billItem.setCaption(new LocaleString(Lang.defaultLang().toString(), bill.getEntityName()));
            billItems.add(billItem);
        }
        if (billItems.isEmpty()) {
            cleanComboEdit(KEY_BILL);
            return;
        }
        ComboEdit billEditor = this.getView().getControl(KEY_BILL);
        billEditor.setComboItems(billItems);
        if (billItems.isEmpty()) {
            this.getModel().setValue(KEY_BILL, "");
        }
        // Keep the saved target bill only if the data center still has it
        String targetBill = ctPushParameter.getTargetBill();
        if (dataCenter.getBills().containsKey(targetBill)) {
            this.getModel().setValue(KEY_BILL, targetBill);
        } else {
            this.getModel().setValue(KEY_BILL, "");
        }
    }

    /**
     * The data center value is checked before the tenant. A blank data center clears the rule
     * combo. A data center with no current tenant only logs and returns, leaving the rule combo's
     * items and value as they were.
     */
    private void fillRuleCombo() {
        CtTenantData currTenant = getCurrCtTenant();
        Object dataCenterNumber = this.getModel().getValue(KEY_TACCOUNTID);
        if (StringUtils.isBlank(dataCenterNumber)) {
            cleanComboEdit(KEY_RULE);
            return;
        }
        if (currTenant == null) {
            log.error("currTenant is null");
            return;
        }
        CtDataCenter dataCenter = currTenant.getDataCenter().get(dataCenterNumber);
        Object billNumber = this.getModel().getValue(KEY_BILL);
        if (StringUtils.isBlank(billNumber)) {
            cleanComboEdit(KEY_RULE);
            return;
        }
        // The bill may be absent from the data center's map; a null bill gives no rules and the
        // combo is cleared below.
        CtConvertBill bill = dataCenter.getBills().get(billNumber);
        List<ComboItem> ruleItems = new ArrayList<>();
        // Only rules of the selected sync type, forward by default
        Object syncType = this.getModel().getValue(KEY_SYNCTYPE);
        // Only a null sync type falls back to the forward value; any other value, blank included,
        // is used as it is for matching.
        if (syncType == null) {
            syncType = SyncTypeEnum.FORWARD.getValue();
        }
        if (bill != null) {
            for (CtConvertOpRule rule : bill.getRules()) {
                // Rules are kept only when their sync type equals the selected one. With forward
                // selected, a bill holding one forward rule and one rule of another type lists
                // only the forward rule.
                if (!syncType.equals(rule.getSyncType())) {
                    continue;
                }
                ComboItem ruleItem = new ComboItem();
                ruleItem.setValue(rule.getRuleId());
                ruleItem.setCaption(new LocaleString(rule.getRuleName()));
                ruleItems.add(ruleItem);
            }
        }
        // No listed rule, from a missing bill or no rule of the selected sync type, empties the
        // combo and the rule value.
        if (ruleItems.isEmpty()) {
            cleanComboEdit(KEY_RULE);
            return;
        }
        ComboEdit ruleEditor = this.getView().getControl(KEY_RULE);
        // The rule id set in showParameter, or chosen since, stays only while it is among the
        // rules listed now.
        ruleEditor.setComboItems(ruleItems);
        if (ruleItems.isEmpty()) {
            this.getModel().setValue(KEY_RULE, "");
        }
        Object ruleId = this.getModel().getValue(KEY_RULE);
        // The rule value comes from the model, not from ctPushParameter. If the listed rules are
        // r1 and r2 and the model holds r3, the value is reset to an empty string; if it holds r1,
        // it stays.
        if (ruleItems.stream().noneMatch(item -> item.getValue().equals(ruleId))) {
            this.getModel().setValue(KEY_RULE, "");
        }
    }

    /**
     * Resolves the entity number the same way as fillTenantCombo, using the master id when one
     * exists and otherwise the root entity id.
     */
    private String getEntityNumber() {
        EntityMetadata entityMetadata = this.getEntityMetadata();
        String id = entityMetadata.getRootEntity().getId();
        String masterId = MetadataDao.getMasterId(id);
        return MetadataDao.getNumberById(StringUtils.isBlank(masterId) ? id : masterId);
    }

    /**
     * Empties the combo's items and sets the model value to an empty string, so no stale choice
     * remains.
     */
    private void cleanComboEdit(String key) {
        List<ComboItem> items = new ArrayList<>();
        ComboEdit comboEditor = this.getView().getControl(key);
        comboEditor.setComboItems(items);
        this.getModel().setValue(key, "");
    }

}
