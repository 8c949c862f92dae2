/*
 * Drives a form for pushing source bills to a bill in another tenant. On creation it reads the
 * operation parameter from the form's custom parameters. It then fills four cascading combos:
 * tenant, then data center (account), then target bill, then rule filtered by sync type. Each fill
 * reads the model value that the previous fill selected. Tenant data is loaded once and kept as
 * JSON in the page cache, so later fills can rebuild their lists from it. On OK, the form builds
 * push arguments and runs the push either synchronously or on a shared thread pool, then shows the
 * report on the parent view.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.ctbotp.link.CtBillLinkService;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertBill;
import kd.bos.entity.ctbotp.CtConvertOpType;
import kd.bos.entity.ctbotp.CtDataCenter;
import kd.bos.entity.ctbotp.CtTenantData;
import kd.bos.entity.ctbotp.constants.SourceOperateEnum;
import kd.bos.entity.ctbotp.constants.SyncTypeEnum;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertOpParameter;
import kd.bos.entity.ctbotp.runtime.CtConvertOpRule;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtOpInfo;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.Plugin;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.CtPush;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.CtConvertServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 通用下推转换编辑界面
 */
public class CtConvertOpFormEdit extends AbstractFormPlugin {
    /**
     * Filled lazily by getConvertOpParamter; fillTenantCombo and setShowReportByBillParameter read
     * this field directly, so getConvertOpParamter must run before them.
     */
    public CtConvertOpParameter opParameter;  //操作参数

    public static final String ALLRULE = "@all"; //全部下推转换规则
    private static final Log log = LogFactory.getLog(CtConvertOpFormEdit.class);
    private static final String BOS_FORM_BUSINESS = "bos-botp-formplugin";
    public static final String FormId_ConvertOp = "botp_convertop"; //下推转换选项编辑界面
    public static final String FormId_ConvertResult = "botp_convertresult"; //下推转换结果界面
    /**
     * Custom parameter key whose value is the JSON form of a CtConvertOpParameter.
     */
    public static final String CustParam_OpParam = "opparam";
    private static final String KEY_FTENANT = "ftenant";//对方组织
    private static final String KEY_FACCOUNTID = "faccountid";//帐套
    private static final String KEY_FBILL = "fbill";//单据类型
    private static final String KEY_FSYNCTYPE = "fsynctype";//同步类型
    private static final String KEY_FRULE = "frule";//下推转换规则
    private static final String KEY_FRELATIONORG = "frelationorg";//业务单元

    private static final String KEY_SHOWREPORT = "showreport";//显示报告
    private static final String KEY_OUTFORMULA = "outformula";//公式控件
    private static final String KEY_PUSHANDSAVE = "pushandsave";//下推保存

    private static final String KEY_BACKGROUND_OPTION = "backgroundoption";//后台执行选项
    private static final String KEY_OK = "btnok";
    private static final String BILLPARAMETER_SHOWREPORT = "default_showreport";//单据参数：默认显示报告
    /**
     * 关闭界面的起源CallActionID
     **/
    private static final String CLOSECALLACTIONID_DRAW = "draw";
    private static final String CLOSECALLACTIONID_CONVERTPROGRESS = "convertprogress";
    private static final String BOS_BOTP_FORMPLUGIN = "bos-botp-formplugin";
    /**
    * 租户信息
    */
    private static final String BOTP_TENANTDATA = "ct_botp_tenantdata";
    /**
     * Static, so every form instance shares these five threads; background pushes beyond five wait
     * in the pool's queue.
     */
    private static ThreadPool threadPool = ThreadPools.newFixedThreadPool("CtConvertOpFormEdit", 5);
    private static final Log logger = LogFactory.getLog(CtConvertOpFormEdit.class);

    @Override
    public void initialize() {
        super.initialize();
        // Without this registration click() would never receive the OK button event.
        this.addClickListeners(new String[]{KEY_OK});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // Must come first: fillTenantCombo reads this.opParameter without the lazy getter.
        getConvertOpParamter();

        // The order matters because each fill selects the first item of its combo, and the next
        // fill reads that value from the model. Passing false to fillRuleCombo lets it choose the
        // sync type itself.
        fillTenantCombo();
        fillAccountCombo();
        fillBillCombo();
        fillRuleCombo(false);
        setShowReportByBillParameter();
    }

    /**
     * 根据单据参数初始化显示报告功能
     */
    private void setShowReportByBillParameter() {
        // Any failure is only logged, leaving the show-report field at its form default.
        try {
            CtConvertOpType opType = this.opParameter.getOpType();
            if (opType != CtConvertOpType.Push)
                return;

            String entityNumber = this.opParameter.getEntityNumber();
            if (StringUtils.isBlank(entityNumber))
                return;

            Map<String, Object> billParameter = SystemParamServiceHelper.loadBillParameterObjectFromCache(entityNumber);
            if (MapUtils.isEmpty(billParameter))
                return;

            // If the bill parameter lacks this key, unboxing null throws a NullPointerException,
            // which the catch below logs.
            boolean defaultShowReport = (Boolean) billParameter.get(BILLPARAMETER_SHOWREPORT);
            this.getModel().setValue(KEY_SHOWREPORT,defaultShowReport);
        } catch(Exception ex) {
            log.error(ex);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // For any operation type other than Push, the report and formula fields are hidden.
        if (this.getConvertOpParamter().getOpType().compareTo(CtConvertOpType.Push) != 0) {
            this.getView().setVisible(false,KEY_SHOWREPORT,KEY_OUTFORMULA);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control srcCtrl = (Control) evt.getSource();
        // Only the OK button is handled, and only a Push operation does anything; other operation
        // types leave the dialog open.
        if (KEY_OK.equalsIgnoreCase(srcCtrl.getKey())) {
            CtConvertOpParameter opParameter = getConvertOpParamter();
            if (opParameter.getOpType() == CtConvertOpType.Push) {
                doPush(opParameter);
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        // Changing the tenant invalidates everything below it, so account, bill and rule lists are
        // rebuilt in cascade order; fillRuleCombo(true) keeps the sync type the user chose.
        if (e.getProperty().getName().equalsIgnoreCase(KEY_FTENANT)) {
            fillAccountCombo();
            fillBillCombo();
            fillRuleCombo(true);
        }

        if (e.getProperty().getName().equalsIgnoreCase(KEY_FACCOUNTID)) {
            fillBillCombo();
            fillRuleCombo(true);
        }

        if (e.getProperty().getName().equalsIgnoreCase(KEY_FBILL)) {
            fillRuleCombo(true);
        }
        if (e.getProperty().getName().equalsIgnoreCase(KEY_FSYNCTYPE)) {
            fillRuleCombo(true);
        }
    }

    private void doPush(CtConvertOpParameter opParameter) {
        // 解析界面参数
        String tenant = (String) getModel().getValue(KEY_FTENANT);
        String accountid = (String) getModel().getValue(KEY_FACCOUNTID);
        String targetEntityNumber = (String) getModel().getValue(KEY_FBILL);
        String syntype = (String) getModel().getValue(KEY_FSYNCTYPE);
        String ruleId = (String) getModel().getValue(KEY_FRULE);
        String defOrgId = (String) getModel().getValue(KEY_FRELATIONORG);
        Boolean showReport = (Boolean) getModel().getValue(KEY_SHOWREPORT);
        // "1" is the default when the form has no background-option field; with it, only large
        // selections run in the background.
        String backGroundOption = "1";
        if(getModel().getProperty(KEY_BACKGROUND_OPTION)!=null){
            backGroundOption = (String) getModel().getValue(KEY_BACKGROUND_OPTION);
        }
        // 构造下推参数
        CtPushArgs args = buildPushArgs(syntype,tenant,accountid,opParameter,targetEntityNumber,ruleId,defOrgId);
        if (args == null)
            return;

        // The parent bill view is fetched without its plugins by parent page id; the report, the
        // mutex plugin and the final form action all target it.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        CtPush.addPushByBillOption(parentView, args);

        // 后台执行：记录显示报告选项，在线程池中下推，完成后按该选项显示报告
        if("1".equals(backGroundOption)&&
                args.getSelectedRows().size() > 20000 || "2".equals(backGroundOption)){
            // Since && binds tighter than ||, the background branch runs for option "1" with more
            // than 20000 selected rows, or for option "2" at any size. For example, "1" with 25000
            // rows goes to the background, "1" with 500 rows runs synchronously, and "2" with one
            // row goes to the background.
            args.setShowReport(showReport);
            // The show-report choice travels inside args because the pool thread cannot read this
            // form's model. The dialog closes before submitting, so the user is not kept waiting.
            getView().close();
            // Returning null makes the lambda a Callable. The push, the mutex plugin and the
            // report all run later on the pool thread against the parent view.
            threadPool.submit(() -> {
                CtConvertOperationResult result = CtConvertServiceHelper.ctPush(args);
                addReleaseSourceDataMutexPlugin(parentView, result);
                CtPush.showReport(parentView, args, result);
                return null;
            });
        }else{
            // 执行同步下推
            logger.info("下推参数："+ SerializationUtils.toJsonString(args));
            //如果是反写则设置反写业务关系
            if(SyncTypeEnum.REVERSE.getValue().equals(syntype)){
                // Each primary key is turned to a string and parsed as a long, so a non-numeric
                // key throws NumberFormatException here.
                List<Long> ids = args.getSelectedRows().stream().map(row -> Long.parseLong(row.getPrimaryKeyValue().toString())).collect(Collectors.toList());
                // For a reverse push, the links of the selected source bills are queried under the
                // caller's own tenant and account from the request context, then attached to args.
                CtLkUpQueryArgs ctLkUpQueryArgs = new CtLkUpQueryArgs();
                ctLkUpQueryArgs.settTenantCode(RequestContext.get().getTenantCode());
                ctLkUpQueryArgs.settAccountId(RequestContext.get().getAccountId());
                ctLkUpQueryArgs.settEntityKey(args.getSourceEntityNumber());
                ctLkUpQueryArgs.settBillIds(ids);
                List<CtBillLk> ctBillLks = CtBillLinkService.getCtDirtBillLkUp(ctLkUpQueryArgs);
                args.setCtBillLks(ctBillLks);
            }
            // Runs on the request thread, so the dialog stays open until the push returns.
            CtConvertOperationResult ctConvertOperationResult = CtConvertServiceHelper.ctPush(args);
            addReleaseSourceDataMutexPlugin(parentView, ctConvertOperationResult);
            //显示报告
            CtPush.showReport(parentView,args,ctConvertOperationResult);
            // Sends the parent view's pending changes, including the report, to the client before
            // this dialog closes.
            getView().sendFormAction(parentView);
            getView().close();
        }

    }

    /**
     * 构造下推参数
     */
    private CtPushArgs buildPushArgs(String synctype ,String tenant, String accountid, CtConvertOpParameter opParameter, String targetEntityNumber, String ruleId, String defOrgId) {
        // Target tenant and account come from the combos, while source entity, rights and selected
        // rows come from the operation parameter.
        CtPushArgs args = new CtPushArgs();
        args.settTenantCode(tenant);
        args.settAccountId(accountid);
        args.setSyncType(synctype);
        args.setSourceEntityNumber(opParameter.getEntityNumber());
        args.setTargetEntityNumber(targetEntityNumber);
        args.setHasRight(opParameter.isHasRight());
        // Asks the push to take a data mutex on the source data; addReleaseSourceDataMutexPlugin
        // installs the plugin on the parent view that releases it.
        args.addCustomParam("botp_requiredatamutex", String.valueOf(Boolean.TRUE));
        args.setSourceOperate(SourceOperateEnum.OPERATE.getValue());
        args.setAutoSave(true);
        args.setRuleId(ruleId);

        // A blank value or "0" means no default organization; any other value must parse as a long
        // or Long.valueOf throws.
        if (!StringUtils.isBlank(defOrgId) && !StringUtils.equals("0", defOrgId)) {
            args.setDefOrgId(Long.valueOf(defOrgId));
        }
        // The caller's custom parameters are merged after botp_requiredatamutex is set, so an
        // entry with the same key replaces it.
        args.setSelectedRows(opParameter.getSelectedRows());
        args.setBuildConvReport(true); //构建下推报告
        //添加客户自定义参数
        args.getCustomParams().putAll(opParameter.getCustomParams());

        return args;
    }

    /**
     * 添加释放源单据业务数据互斥锁插件
     *
     * @param billView
     * @param drawResult
     */
    private void addReleaseSourceDataMutexPlugin(IFormView billView, CtConvertOperationResult drawResult) {

        // Only the plugins in the parent form's configuration are scanned for the release plugin's
        // class name.
        boolean exist = false;
        String plugInName = CtReleaseConvertDataMutexPlugin.class.getName();
        for (Plugin plugin : billView.getFormShowParameter().getFormConfig().getPlugins()) {
            if (StringUtils.equals(plugin.getClassName(), plugInName)) {
                exist = true;
                break;
            }
        }

        // The plugin is added only when it is not already in the configuration. Caching the show
        // parameter keeps the added plugin for the parent view's later requests.
        if (!exist) {
            billView.getFormShowParameter().addCustPlugin(plugInName);
            billView.cacheFormShowParameter();
        }
    }

    /**
     * 获取操作参数，首次调用时从界面参数中解析
     */
    private CtConvertOpParameter getConvertOpParamter() {
        // Parsing happens only on the first call; later calls return the same object, so changes
        // made to it persist across events.
        if (this.opParameter == null) {
            String opParamJson = (String) this.getView().getFormShowParameter().getCustomParam(CustParam_OpParam);

            if (StringUtils.isNotBlank(opParamJson)) {
                this.opParameter = SerializationUtils.fromJsonString(opParamJson, CtConvertOpParameter.class);
            } else {
                // Without a custom parameter a bare Push parameter is created, which has no entity
                // number or selected rows.
                this.opParameter = new CtConvertOpParameter();
                this.opParameter.setOpType(CtConvertOpType.Push);
            }
            // Operation info is applied only when the "opinfo" custom parameter is present, and
            // only during the first parse.
            String opInfoJson = (String) this.getView().getFormShowParameter().getCustomParam("opinfo");
            if (StringUtils.isNotBlank(opInfoJson)) {
                CtOpInfo opInfo = SerializationUtils.fromJsonString(opInfoJson, CtOpInfo.class);
                this.opParameter.setOpInfo(opInfo);
            }
        }
        return this.opParameter;
    }

    /**
     * 填充租户列表
     */
    private void fillTenantCombo() {
        // Reads the field directly, so getConvertOpParamter must already have run.
        String entityNumber = this.opParameter.getEntityNumber();
        List<ComboItem> tenantItems = buildTenantItems(entityNumber);
        // With no tenants the combo and value stay unset and nothing is cached, so the later fills
        // find no current tenant and clear their combos.
        if (CollectionUtils.isEmpty(tenantItems))
            return;

        ComboEdit tenantEditor = this.getView().getControl(KEY_FTENANT);
        tenantEditor.setComboItems(tenantItems);
        // The first tenant is preselected, and fillAccountCombo reads it next.
        this.getModel().setValue(KEY_FTENANT, tenantItems.get(0).getValue());
    }

    /**
     * 构造租户项
     *
     * @param entityNumber : 源单据编号
     * @return ComboItems
     */
    private List<ComboItem> buildTenantItems(String entityNumber) {
        //加载租户数据
        List<CtTenantData> tenantDatas = CtConvertMetaServiceHelper.loadTenantDatas(RequestContext.get().getTenantId(), RequestContext.get().getAccountId(), entityNumber);
        // Returns null rather than an empty list, and skips caching, when no tenant data exists
        // for this source bill.
        if (CollectionUtils.isEmpty(tenantDatas)) {
            return null;
        }  //放到缓存
        // The full tenant list, with data centers, bills and rules, is cached as JSON so the later
        // fills never reload it.
        this.getView().getPageCache().put(BOTP_TENANTDATA, SerializationUtils.toJsonString(tenantDatas));

        List<ComboItem> tenantItems = new ArrayList<>(10);
        for (CtTenantData tenantData : tenantDatas) {
            ComboItem tenantItem = new ComboItem();
            tenantItem.setValue(tenantData.getTenantNumber());
            // The caption is tagged with the default language only.
            tenantItem.setCaption(new LocaleString(Lang.defaultLang().toString(), tenantData.getTenantName()));
            tenantItems.add(tenantItem);
        }
        return tenantItems;
    }

    private void fillAccountCombo() {
        // This can throw KDBizException when a tenant is selected but missing from the cached
        // list.
        CtTenantData currTenant = getCurrCtTenant();
        if (currTenant == null) {
            cleanComboEdit(KEY_FACCOUNTID);
            return;
        }
        List<ComboItem> dataCenterItems = new ArrayList<>(10);
        // Items follow the iteration order of the tenant's data center map, and the first one is
        // preselected below.
        for(CtDataCenter dataCenter : currTenant.getDataCenter().values())
        {
            ComboItem dataCenterItem = new ComboItem();
            dataCenterItem.setValue(dataCenter.getDataCenterNumber());
            dataCenterItem.setCaption(new LocaleString(dataCenter.getDataCenterName()));
            dataCenterItems.add(dataCenterItem);
        }
        if (dataCenterItems.isEmpty()) {
            cleanComboEdit(KEY_FACCOUNTID);
            return;
        }

        ComboEdit dataCenterEditor = this.getView().getControl(KEY_FACCOUNTID);
        dataCenterEditor.setComboItems(dataCenterItems);
        this.getModel().setValue(KEY_FACCOUNTID, dataCenterItems.get(0).getValue());
    }

    /**
     * Returns null when nothing is cached or no tenant is selected, and the matching tenant when
     * found. In every other case, including a parse error, it throws KDBizException.
     */
    private CtTenantData getCurrCtTenant()  {
        try {
            String teantData = this.getView().getPageCache().get(BOTP_TENANTDATA);
            if (StringUtils.isBlank(teantData)) {
                return null;
            }
            List<CtTenantData> tenantDatas = SerializationUtils.fromJsonStringToList(teantData, CtTenantData.class);
            Object tenant = this.getModel().getValue(KEY_FTENANT);
            // A blank tenant, such as the "" written by cleanComboEdit, counts as no selection.
            if(StringUtils.isBlank(tenant)){
                return null;
            }
            for(CtTenantData tenantData  : tenantDatas){
                if(tenant.equals(tenantData.getTenantNumber())){
                    return tenantData;
                }
            }
        }
        catch (Exception e) {
            log.error(e);
        }
        // Reached when the selected tenant number matches no cached tenant, or after a logged
        // exception.
        throw new KDBizException(ResManager.loadKDString("无法获取当前租户信息。","CtConvertOpFormEdit_1","bos-ctbotp-formplugin"));
    }

    private void fillBillCombo() {
        CtTenantData currTenant = getCurrCtTenant();

        if (currTenant == null) {
            cleanComboEdit(KEY_FBILL);
            return;
        }
        Object dataCenterNumber = this.getModel().getValue(KEY_FACCOUNTID);
        // When no data center is selected the bill list is cleared, and fillRuleCombo then finds a
        // blank bill.
        if(StringUtils.isBlank(dataCenterNumber)){
            cleanComboEdit(KEY_FBILL);
            return;
        }
        // The data center is looked up by the number currently selected in the account combo.
        CtDataCenter dataCenter = currTenant.getDataCenter().get(dataCenterNumber);

        List<ComboItem> billItems = new ArrayList<>(10);
        for (CtConvertBill bill : dataCenter.getBills().values()) {
            ComboItem billItem = new ComboItem();
            billItem.setValue(bill.getEntityNumber());
            // Each option's value is the target entity number, which doPush sends as the target
            // bill.
            billItem.setCaption(new LocaleString(Lang.defaultLang().toString(), bill.getEntityName()));
            billItems.add(billItem);
        }
        if (billItems.isEmpty()) {
            cleanComboEdit(KEY_FBILL);
            return;
        }

        ComboEdit billEditor = this.getView().getControl(KEY_FBILL);
        billEditor.setComboItems(billItems);
        this.getModel().setValue(KEY_FBILL, billItems.get(0).getValue());
    }

    /**
     * 填充下推转换规则列表
     *
     * @param change : true-用户主动改变单据类型；false-初始化界面
     */
    private void fillRuleCombo(boolean change) {
        // This runs before the blank-account check, so a tenant missing from the cache throws here
        // even when the account is blank.
        CtTenantData currTenant = getCurrCtTenant();
        Object dataCenterNumber = this.getModel().getValue(KEY_FACCOUNTID);
        if(StringUtils.isBlank(dataCenterNumber)){
            cleanComboEdit(KEY_FRULE);
            return;
        }
        // Unlike the blank cases, a missing tenant leaves the rule combo untouched.
        if (currTenant == null) {
            log.error("currTenant is null");
            return;
        }
        CtDataCenter dataCenter = currTenant.getDataCenter().get(dataCenterNumber);
        Object billNumber = this.getModel().getValue(KEY_FBILL);

        if(StringUtils.isBlank(billNumber)){
            cleanComboEdit(KEY_FRULE);
            return;
        }

        // A bill number missing from the map yields null, which leaves both rule lists empty.
        CtConvertBill bill = dataCenter.getBills().get(billNumber);
        List<ComboItem> ruleItems = new ArrayList<>(),
                        forwardRuleItems = new ArrayList<>(),
                        reverseRuleItems = new ArrayList<>();

        // Read before any change below; during initialization it may then be overwritten.
        String syncType = this.getModel().getValue(KEY_FSYNCTYPE).toString();
        /*****************初始化KEY_FRULE************************/
        if (bill != null) {
            for (CtConvertOpRule rule : bill.getRules()) {
                ComboItem ruleItem = new ComboItem();
                ruleItem.setValue(rule.getRuleId());
                ruleItem.setCaption(new LocaleString(rule.getRuleName()));
                // A rule whose sync type is anything other than the forward value goes to the
                // reverse list.
                if(SyncTypeEnum.FORWARD.getValue().equals(rule.getSyncType())) {
                    forwardRuleItems.add(ruleItem);
                }else{
                    reverseRuleItems.add(ruleItem);
                }

            }
        }
        // On initialization forward rules win. For example, a bill with no forward rules and two
        // reverse rules sets the sync type to reverse and shows the two reverse rules. With no
        // rules at all, the sync type is left alone and the rule combo is cleared.
        if(!change){
            if (forwardRuleItems.size() > 0){
                this.getModel().setValue(KEY_FSYNCTYPE,SyncTypeEnum.FORWARD.getValue());
                ruleItems = forwardRuleItems;
            }else if(reverseRuleItems.size() > 0){
                this.getModel().setValue(KEY_FSYNCTYPE,SyncTypeEnum.REVERSE.getValue());
                ruleItems = reverseRuleItems;
            }
        }else{
            // After a user change, the list follows whatever sync type is now selected, even when
            // that list is empty.
            if(syncType.equals(SyncTypeEnum.FORWARD.getValue())){
                ruleItems = forwardRuleItems;
            }else{
                ruleItems = reverseRuleItems;
            }
        }

        if (ruleItems.isEmpty()) {
            cleanComboEdit(KEY_FRULE);
            return;
        }
        ComboEdit ruleEditor = this.getView().getControl(KEY_FRULE);
        ruleEditor.setComboItems(ruleItems);
        // The first rule is preselected, so OK always carries a rule whenever the list is not
        // empty.
        this.getModel().setValue(KEY_FRULE, ruleItems.get(0).getValue());



    }

    /**
     * Empties both the options and the value; the "" value makes the blank checks in later fills
     * take their early-return path.
     */
    private void cleanComboEdit(String key) {
        List<ComboItem> items = new ArrayList<>();
        ComboEdit comboEditor = this.getView().getControl(key);
        comboEditor.setComboItems(items);
        this.getModel().setValue(key, "");
    }
}
