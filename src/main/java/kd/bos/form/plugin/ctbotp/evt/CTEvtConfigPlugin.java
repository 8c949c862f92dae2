/*
 * Drives a dialog where the user picks a target tenant, data center, bill and conversion rule, and
 * then sends those picks back to the parent view. When new data is created, an optional JSON
 * "config" custom parameter is parsed into a map of preset values. The combos are then filled in
 * the order tenant, center, bill, rule, and each fill reads the model value the previous fill set.
 * Tenant data is loaded only once, in buildTenantItems, and is serialized into the page cache;
 * getCurrCtTenant deserializes it on every later fill, so the tenant fill must run first.
 * propertyChanged reruns only the fills below the changed field, and the OK click returns the five
 * model values and closes the view.
 */
package kd.bos.form.plugin.ctbotp.evt;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertBill;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.util.CollectionUtils;

public class CTEvtConfigPlugin extends AbstractFormPlugin {
private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
    private static Log log = LogFactory.getLog(CTEvtConfigPlugin.class);


    private static final String KEY_OK="btnok";
    private static final String KEY_TENANT="targettenant";
    private static final String KEY_CENTER="targetdatacenter";

    private static final String KEY_BILL="targetbill";
    private static final String KEY_RULE="convertrule";

    private static final String KEY_TYPE="syntype";
    private static final String BOTP_TENANTDATA = "ct_botp_tenantdata";
    /**
     * Preset values keyed by the same field keys as the combos. On every refill a non-blank preset
     * is chosen over the first item, including refills after the user changes a field.
     */
    private Map<String, String> config = new HashMap<>();

    @Override
    public void initialize() {
        super.initialize();
        // Without this registration, click would receive no events from the OK button.
        this.addClickListeners(KEY_OK);

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The blank check guards the parse, so an empty config leaves the map empty and every
        // combo defaults to its first item.
        String configStr = this.getView().getFormShowParameter().getCustomParam("config").toString();
        if (StringUtils.isNotBlank(configStr)) {
            config = JSONObject.parseObject(configStr, Map.class);
        }

        //目标租户
        this.fillTenantCombo();
        //目标账套
        this.fillAccountCombo();
        //目标单据
        this.fillBillCombo();
        //目标规则
        this.fillRuleCombo();
    }

    private void fillTenantCombo() {
        String entityNumber = this.getCustomParam("entityNumber");

        List<ComboItem> tenantItems = this.buildTenantItems(entityNumber);
        // With no tenants, the method returns without setting tenant items or a tenant value.
        if (CollectionUtils.isEmpty(tenantItems)) {
            return;
        }
        ComboEdit tenantEditor = this.getView().getControl(KEY_TENANT);
        tenantEditor.setComboItems(tenantItems);
        // For example, items T1,T2 with config {"targettenant":"T2"} select T2, while an empty
        // config selects T1.
        String tenant = config.get(KEY_TENANT);
        if (StringUtils.isNotBlank(tenant)) {
            this.getModel().setValue(KEY_TENANT, tenant);
        } else {
            this.getModel().setValue(KEY_TENANT, tenantItems.get(0).getValue());
        }
    }

    private void fillAccountCombo() {
        CtTenantData currTenant = this.getCurrCtTenant();
        if(currTenant == null){
            this.cleanComboEdit(KEY_CENTER);
            return;
        }
        // Items follow the iteration order of the tenant's data center map, so that order decides
        // the default first pick.
        List<ComboItem> dataCenterItems = new ArrayList(10);
        Iterator<CtDataCenter> ite = currTenant.getDataCenter().values().iterator();
        while(ite.hasNext()){
            CtDataCenter dc = ite.next();
            ComboItem dataCenterItem = new ComboItem();
            dataCenterItem.setValue(dc.getDataCenterNumber());
            dataCenterItem.setCaption(new LocaleString(dc.getDataCenterName()));
            dataCenterItems.add(dataCenterItem);
        }
        // A tenant with no data centers clears the center, and the bill and rule fills then see a
        // blank center and clear their combos too.
        if(dataCenterItems.isEmpty()){
            this.cleanComboEdit(KEY_CENTER);
            return ;
        }
        ComboEdit dataCenterEditor = this.getView().getControl(KEY_CENTER);
        dataCenterEditor.setComboItems(dataCenterItems);
        String dataCenter = config.get(KEY_CENTER);
        if (StringUtils.isNotBlank(dataCenter)) {
            this.getModel().setValue(KEY_CENTER, dataCenter);
        } else {
            this.getModel().setValue(KEY_CENTER, dataCenterItems.get(0).getValue());
        }
    }
    /**
     * Unlike a null tenant or a blank center, an unknown center number returns without clearing,
     * so the previous bill items and value stay.
     */
    private void fillBillCombo() {
        CtTenantData currTenant = this.getCurrCtTenant();
        if(currTenant == null){
            this.cleanComboEdit(KEY_BILL);
            return;
        }
        Object dataCenterNumber = this.getModel().getValue(KEY_CENTER);
        if(StringUtils.isBlank(dataCenterNumber)){
            this.cleanComboEdit(KEY_BILL);
            return ;
        }
        CtDataCenter dataCenter = currTenant.getDataCenter().get(dataCenterNumber);
        if(dataCenter == null){
            return;
        }

        List<ComboItem> billItems = new ArrayList(10);
        Iterator<CtConvertBill> ite = dataCenter.getBills().values().iterator();
        while(ite.hasNext()){
            CtConvertBill bill = ite.next();
            ComboItem billItem = new ComboItem();
            billItem.setValue(bill.getEntityNumber());
            // Bill and tenant captions are tagged with the default language, while center and rule
            // captions use the single-argument LocaleString constructor.
            billItem.setCaption(new LocaleString(Lang.defaultLang().toString(), bill.getEntityName()));
            billItems.add(billItem);
        }
        if(billItems.isEmpty()){
            this.cleanComboEdit(KEY_BILL);
            return ;
        }
        ComboEdit billEditor = this.getView().getControl(KEY_BILL);
        billEditor.setComboItems(billItems);
        String bill = config.get(KEY_BILL);
        if (StringUtils.isNotBlank(bill)) {
            this.getModel().setValue(KEY_BILL, bill);
        } else {
            this.getModel().setValue(KEY_BILL, billItems.get(0).getValue());
        }
    }

    private void fillRuleCombo(){
        // The configured sync type is written to the model before the rules are built, because the
        // rule filter below reads the model's sync type.
        String type = config.get(KEY_TYPE);
        if (StringUtils.isNotBlank(type)) {
            this.getModel().setValue(KEY_TYPE, type);
        }

        CtTenantData currTenant = this.getCurrCtTenant();
        Object dataCenterNumber = this.getModel().getValue(KEY_CENTER);
        if(StringUtils.isBlank(dataCenterNumber)){
            this.cleanComboEdit(KEY_RULE);
            return ;
        }
        // A null tenant is only logged and leaves the rule combo as it was, whereas a blank center
        // or bill clears it.
        if(currTenant == null){
            log.error("currTenant is null");
            return;
        }
        CtDataCenter dataCenter = currTenant.getDataCenter().get(dataCenterNumber);
        // An unknown center number returns as the bill fill does.
        if(dataCenter == null){
            return;
        }

        Object billNumber = this.getModel().getValue(KEY_BILL);
        if(StringUtils.isBlank(billNumber)){
            this.cleanComboEdit(KEY_RULE);
            return ;
        }
        // An unknown bill number gives null here, so no rules are collected and the combo is
        // cleared.
        CtConvertBill bill = dataCenter.getBills().get(billNumber);
        List<ComboItem> ruleItems = new ArrayList<>();
        String syncType = this.getModel().getValue(KEY_TYPE).toString();
        if(bill != null) {
            Iterator<CtConvertOpRule> ite = bill.getRules().iterator();
            while (ite.hasNext()) {
                CtConvertOpRule rule = ite.next();
                if(!syncType.equals(rule.getSyncType())){//只显示与所选同步方向一致的规则
                    continue;
                }

                ComboItem ruleItem = new ComboItem();
                ruleItem.setValue(rule.getRuleId());
                ruleItem.setCaption(new LocaleString(rule.getRuleName()));
                ruleItems.add(ruleItem);
            }
        }
        if(ruleItems.isEmpty()){
            this.cleanComboEdit(KEY_RULE);
            return ;
        }
        ComboEdit ruleEditor = this.getView().getControl(KEY_RULE);
        ruleEditor.setComboItems(ruleItems);
        // As with the other combos, a preset rule ID is chosen over the first filtered rule.
        String rule = config.get(KEY_RULE);
        if (StringUtils.isNotBlank(rule)) {
            this.getModel().setValue(KEY_RULE, rule);
        } else {
            this.getModel().setValue(KEY_RULE, ruleItems.get(0).getValue());
        }


    }
    /**
     * Loads tenant data for the current tenant, account and entity number, and turns each tenant
     * into an item whose value is the tenant number. It returns null rather than an empty list
     * when nothing loads, and in that case nothing is cached.
     */
    private List<ComboItem> buildTenantItems(String entityNumber) {
        List<CtTenantData> tenantDatas = CtConvertMetaServiceHelper.loadTenantDatas(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), entityNumber);
        if (CollectionUtils.isEmpty(tenantDatas)) {
            return null;
        }
        // Caching the list lets getCurrCtTenant resolve the selected tenant on later requests
        // without calling the service again.
        this.getView().getPageCache().put(BOTP_TENANTDATA, SerializationUtils.toJsonString(tenantDatas));
        List<ComboItem> tenantItems = new ArrayList(10);
        Iterator<CtTenantData> ite = tenantDatas.iterator();
        while(ite.hasNext()){
            CtTenantData tenantData = ite.next();
            ComboItem tenantItem = new ComboItem();
            tenantItem.setValue(tenantData.getTenantNumber());
            tenantItem.setCaption(new LocaleString(Lang.defaultLang().toString(), tenantData.getTenantName()));
            tenantItems.add(tenantItem);
        }
        return tenantItems;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String key = e.getProperty().getName();
        // Each branch refills only the combos below the changed field, top to bottom, because each
        // fill depends on the value the previous one left in the model.
        if (key.equalsIgnoreCase(KEY_TENANT)){//租户改变 相应的下拉列表变化 账套 业务对象 规则
            this.fillAccountCombo();
            this.fillBillCombo();
            this.fillRuleCombo();
        }else if (key.equalsIgnoreCase(KEY_CENTER)) {//账套改变 相应的下拉列表变化 业务对象 规则
            this.fillBillCombo();
            this.fillRuleCombo();
        }else if (key.equalsIgnoreCase(KEY_BILL)) {//业务对象改变 相应的下拉列表变化 规则
            this.fillRuleCombo();
        }else if (key.equalsIgnoreCase(KEY_TYPE)) {//下推反推改变 相应的下拉列表变化 规则
            this.fillRuleCombo();
        }
    }

    /**
     * Empties the items and sets the value to an empty string, which the lower fills treat as
     * blank, so they clear their own combos in turn.
     */
    private void cleanComboEdit(String key){
        List<ComboItem> items = new ArrayList();
        ComboEdit comboEditor = this.getView().getControl(key);
        comboEditor.setComboItems(items);
        this.getModel().setValue(key, "");
    }

    /**
     * 读取界面自定义参数
     * @param param
     * @return
     */
    private String getCustomParam(String param) {
        return (String)this.getView().getFormShowParameter().getCustomParam(param);
    }

    /**
     * Deserializes the cached list on each call and matches the model's tenant value by exact
     * string equality. Any exception during parsing or lookup is logged and treated the same as no
     * match, giving null.
     */
    private CtTenantData getCurrCtTenant(){
        try {
            List<CtTenantData> tenantDatas = SerializationUtils.fromJsonStringToList(this.getView().getPageCache().get(BOTP_TENANTDATA), CtTenantData.class);
            String tenant = this.getModel().getValue(KEY_TENANT).toString();
            Iterator<CtTenantData> ite = tenantDatas.iterator();
            while(ite.hasNext()){
                CtTenantData tenantData = ite.next();
                if(tenant.equals( tenantData.getTenantNumber())){
                    return tenantData;
                }
            }
        }catch(Exception e){
            log.error(e);
            return null;
        }
        return null;
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control srcCtrl = (Control)evt.getSource();
        if (KEY_OK.equalsIgnoreCase(srcCtrl.getKey())) {
            JSONObject returnData = new JSONObject();
            // The JSON keys are the field keys, the same keys the config map is read by and that
            // ExecuteDataConvertHandler reads from its configuration.
            returnData.put(KEY_TENANT, this.getModel().getValue(KEY_TENANT));
            returnData.put(KEY_CENTER, this.getModel().getValue(KEY_CENTER));
            returnData.put(KEY_BILL, this.getModel().getValue(KEY_BILL));
            returnData.put(KEY_RULE, this.getModel().getValue(KEY_RULE));
            returnData.put(KEY_TYPE, this.getModel().getValue(KEY_TYPE));
            // The data is handed to the parent before the view is closed.
            getView().returnDataToParent(returnData);
            getView().close();


        }
    }
}
