/*
 * Edits the conversion rules that turn one source bill into one target bill across a tenant path,
 * and pushes saved rules to both tenants. All rules live in a CtRuleTreeNode tree kept through
 * CtRuleCacheHelper. The plug-in caches the current node and its deserialized metadata, and resets
 * them whenever the user switches, creates, copies, inherits, extends or deletes a rule. Those
 * actions first call doModify, which writes the form's edits back into the current node, so the
 * tree holds all pending changes. Saving checks, stores and deletes rules, rebuilds the tree from
 * storage, then syncs it to the target tenant and then the source tenant, tracking each rule in a
 * sync log.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.CtLinkSetElement;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtConvertRuleElementDcBinder;
import kd.bos.entity.ctbotp.CtFieldMapItem;
import kd.bos.entity.ctbotp.CtFieldMapPolicy;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.DeleteRuleDto;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.ctbotp.plugin.CtConvertRuleSetPlugInProxy;
import kd.bos.entity.ctbotp.syncdata.SyncRuleResult;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtConvertRuleTemplate;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.metadata.ctbotp.DesignCtConvertRuleMeta;
import kd.bos.metadata.dao.MetaLogType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;
import kd.bos.service.metadata.MetadataLogService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * Form plug-in for the rule editor. Besides the base form events it handles node clicks on the
 * rule tree, hyperlink clicks (passed to CtFieldEventHandler) and row clicks on the mirror link
 * grid.
 */
public class CtConvertRuleEdit extends AbstractFormPlugin implements
        RowClickEventListener, TreeNodeClickListener, HyperLinkClickListener {

    /**
     * Resource project name passed to ResManager.loadKDString for most of this form's messages;
     * some calls repeat the same text as a literal.
     */
    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";
    /**
     * Number of the sync log entity. addSyncRuleRecord writes one row per rule version, and
     * updateSyncLogStatus sets its source and target status fields.
     */
    private static final String CT_BOTP_CONVERTRULE_SYNCLOG = "ct_botp_rule_synclog";
    private static Log log = LogFactory.getLog(CtConvertRuleEdit.class);

    /**
     * Rule tree loaded lazily by getRootRuleNode. Most actions read the tree straight from
     * CtRuleCacheHelper instead, so this field mainly feeds getCurrRuleNode and
     * getCacheRuleMetadata.
     */
    private CtRuleTreeNode rootRuleNode;
    /**
     * Tree node of the rule shown in the form. It is cached after the first lookup by "fid", so
     * each action that moves to another rule (new, copy, inherit, extend, delete) assigns it
     * directly.
     */
    private CtRuleTreeNode currRuleNode;
    /**
     * Deserialized metadata of the shown rule. setRule and setCtrlPropsValue read it through
     * getCacheRuleMetadata, and actions that change the current rule assign it together with
     * currRuleNode.
     */
    private CtConvertRuleMetadata ruleMetadata;
    private CtGetRuleHelper getRuleHelper;
    private CtSetRuleHelper setRuleHelper;
    private CtLockRuleHelper lockRuleHelper;
    private CtFieldEventHandler eventHandler;
    private CtConvertRuleSetPlugInProxy ruleSetPlugInProxy;

    /**
     * Stored copy of each modified rule, keyed by rule id, loaded in doSaveAll just before the
     * modified rules are written; writeMetadataLog builds its baseline init log from these
     * pre-save versions.
     */
    private Map<String, CtConvertRuleMetadata> beforeModifyRuleMap = new HashMap<>(16);

    /**
     * Returns the cached tree, fetching it from CtRuleCacheHelper only on first use.
     */
    private CtRuleTreeNode getRootRuleNode(){
        if (rootRuleNode == null){
            rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
        }

        return rootRuleNode;
    }

    /**
     * Resolves the current node by the id in the "fid" field. The result stays null when "fid" is
     * blank or the id is not in the tree; a null result is retried on the next call, while a found
     * node is kept.
     */
    private CtRuleTreeNode getCurrRuleNode()
    {
        if (currRuleNode == null)
        {
            String ruleId = (String)this.getModel().getValue("fid");
            if (StringUtils.isNotBlank(ruleId))
            {
                CtRuleTreeNode rootRuleNode = this.getRootRuleNode();
                currRuleNode = rootRuleNode.searchRule(ruleId);
            }
        }

        return currRuleNode;
    }

    /**
     * With no current node, returns an empty metadata object whose rule element carries only the
     * tenant path from the page cache, so setRule can still check and resolve the tenant path.
     * Otherwise it deserializes the current node against the root.
     */
    private CtConvertRuleMetadata getCacheRuleMetadata(){
        if (ruleMetadata == null){
            CtRuleTreeNode currRuleNode = this.getCurrRuleNode();
            if (currRuleNode == null){
                ruleMetadata = new CtConvertRuleMetadata();
                ruleMetadata.getRuleElement().setTenantPath(this.getPageCache().get("tenantPathNumber"));
            }
            else {
                ruleMetadata = currRuleNode.deserialize(this.getRootRuleNode());
            }
        }

        return ruleMetadata;
    }

    /**
     * Like the other helper getters below, creates its helper once per plug-in instance, bound to
     * this view and this plug-in.
     */
    private CtGetRuleHelper getGetRuleHelper(){
        if (getRuleHelper == null){
            getRuleHelper = new CtGetRuleHelper(this.getView(), this);
        }

        return getRuleHelper;
    }

    private CtSetRuleHelper getSetRuleHelper(){
        if (setRuleHelper == null){
            setRuleHelper = new CtSetRuleHelper(this.getView(), this);
        }

        return setRuleHelper;
    }

    private CtLockRuleHelper getLockRuleHelper()
    {
        if (lockRuleHelper == null) {
            lockRuleHelper = new CtLockRuleHelper(this.getView(), this);
        }

        return lockRuleHelper;
    }

    private CtFieldEventHandler getEventHandler()
    {
        if (eventHandler == null) {
            eventHandler = new CtFieldEventHandler(this.getView(), this);
        }

        return eventHandler;
    }

    /**
     * Builds the conversion-rule plug-in proxy once: plug-ins declared on the source bill's link
     * set come first, then those of the target bill. A blank bill number or a missing link set
     * adds no plug-ins and leaves that side's entity type null in the proxy context.
     */
    public CtConvertRuleSetPlugInProxy getRuleSetPlugInProxy(){
        if (ruleSetPlugInProxy != null){
            return ruleSetPlugInProxy;
        }

        BillEntityType srcMainType = null;
        BillEntityType tgtMainType = null;
        List<CRPlugin> plugins = new ArrayList<>();
        String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.getView());
        if (StringUtils.isNotBlank(srcEntityNumber)) {
            srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(srcEntityNumber);
            CtLinkSetElement srcLinkSet = CtConvertMetaServiceHelper.loadCtLinkSet(srcEntityNumber);
            if (srcLinkSet != null && srcLinkSet.getConvRulePlugIns() != null) {
                plugins.addAll(srcLinkSet.getConvRulePlugIns());
            }
        }
        String tgtEntityNumber = CtRuleCacheHelper.getTargetEntityNumber(this.getView());
        if (StringUtils.isNotBlank(tgtEntityNumber)) {
            tgtMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(tgtEntityNumber);
            CtLinkSetElement tgtLinkSet = CtConvertMetaServiceHelper.loadCtLinkSet(tgtEntityNumber);
            if (tgtLinkSet != null && tgtLinkSet.getConvRulePlugIns() != null) {
                plugins.addAll(tgtLinkSet.getConvRulePlugIns());
            }
        }

        ruleSetPlugInProxy = new CtConvertRuleSetPlugInProxy(plugins);
        ruleSetPlugInProxy.setContext(srcMainType, tgtMainType);
        return ruleSetPlugInProxy;
    }

    /**
     * Registers item clicks on the six toolbars, the field handler's click and hyperlink
     * listeners, node clicks on the rule tree and row clicks on the mirror link grid. Toolbar keys
     * that itemClick does not handle are passed on to CtFieldEventHandler.
     */
    @Override
    public void initialize() {
        super.initialize();
        this.addItemClickListeners( "tbar_main","tbar_treeview",
                "tbar_billtypemap","tbar_fieldmap","tbar_bizrule","tbar_plugin");

        CtFieldEventHandler fieldEventHandler = this.getEventHandler();
        fieldEventHandler.addClickListeners();
        fieldEventHandler.addHyperLinkClickListener();

        TreeView tView = this.getView().getControl("tv_rules");
        tView.addTreeNodeClickListener(this);

        EntryGrid grid = this.getView().getControl("mirrorlinkpolicy");
        grid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The "sourceInfo" and "targetInfo" custom parameters are required: their entries are read
        // without null checks below and again in createBlankRule.
        Map<String, String> sourceMap = (Map)this.getView().getFormShowParameter().getCustomParam("sourceInfo");
        Map<String, String> targetMap = (Map)this.getView().getFormShowParameter().getCustomParam("targetInfo");
        String tenantPathNumber = (String)this.getView().getFormShowParameter().getCustomParam("tenantPathNumber");
        // The tenant path goes into the page cache before loadMetas, because createBlankRule and
        // getCacheRuleMetadata read it from there.
        if (StringUtils.isNotBlank(tenantPathNumber)) {
            this.getPageCache().put("tenantPathNumber", tenantPathNumber);
        }

        Object ruleId = this.getView().getFormShowParameter().getCustomParam("ruleId");

        this.getModel().setValue("fsbizappname",sourceMap.get("SourceAppName"));
        this.getModel().setValue("fsourcebill", sourceMap.get("SourceBill"));
        this.getModel().setValue("fsourceentityname",sourceMap.get("SourceBillName"));
        this.getModel().setValue("ftbizappname",targetMap.get("TargetAppName"));
        this.getModel().setValue("ftargetbill", targetMap.get("TargetBill"));
        this.getModel().setValue("ftargetentityname",targetMap.get("TargetBillName"));

        // With autoCreateNew set, a bill pair that has no stored rule gets one blank rule, which
        // is saved when both bill numbers are given. The tree built next therefore has a first
        // child for the fallback below.
        List<CtConvertRuleMetadata> ruleMetadatas = this.loadMetas(sourceMap.get("SourceBill"), targetMap.get("TargetBill"), true);

        CtRuleTreeNode rootRuleNode = CtRuleTreeNode.BuildRuleTree(ruleMetadatas);
        CtRuleCacheHelper.putRootRuleNode(this, rootRuleNode);

        // Only the children of the built root are added to the tree control, not the root node
        // itself.
        TreeNode rootNode = rootRuleNode.buildTreeNodes();
        TreeView tView = this.getView().getControl("tv_rules");
        for (TreeNode childNode: rootNode.getChildren()){
            tView.addNode(childNode);
        }

        // Picks the rule to open: the requested "ruleId" when it is in the tree, otherwise the
        // first top-level rule in the children map's iteration order. Example: a ruleId "42" that
        // is not in the tree falls back to the first child.
        CtRuleTreeNode firstRuleNode = null;
        if (ruleId != null && StringUtils.isNotBlank(ruleId.toString()))
        {
            firstRuleNode = rootRuleNode.searchRule(ruleId.toString());
            if (firstRuleNode == null)
            {
                firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
            }
        }
        else
        {
            firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
        }

        // Both fields are set directly because "fid" is not yet in the model here, so the lazy
        // getters could not find the rule by id. getCacheRuleMetadata then returns this same
        // object.
        CtConvertRuleMetadata ruleMetadata = firstRuleNode.deserialize(rootRuleNode);
        this.currRuleNode = firstRuleNode;
        this.ruleMetadata = ruleMetadata;

        CtConvertRuleMetadata metadata = this.getCacheRuleMetadata();
        // Copies the tenant path's source and target tenant, data center and account number into
        // the rule element, the form fields and the page cache. It throws KDBizException when no
        // tenant path is known or the path does not exist.
        setTenantInfo(tenantPathNumber, metadata.getRuleElement());

        // Fills the link entity combo before setRule writes the rule into the form.
        this.setCtrlPropsValue();
        this.setRule();
    }

    /**
     * Runs after data binding so the tree focus and the lock state match the rule just bound.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.setFocusRule();
    }

    /**
     * Passes the key of the clicked control to CtFieldEventHandler, which handles plain button
     * clicks.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();

        CtFieldEventHandler fieldEventHandler = this.getEventHandler();
        fieldEventHandler.Click(source.getKey());
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        // Save, new, copy, extend, inherit and XML first call doModify, so the form's edits are
        // stored in the current tree node before the action replaces or reads it. Copy, extend,
        // inherit and XML stop silently when doModify returns null, which happens when no rule is
        // shown or its id is not in the tree. Delete does not call doModify.
        String barItemKey = evt.getItemKey();
        if (barItemKey.equalsIgnoreCase("btnsave")) {
            this.doModify();
            this.doSaveAll();
        }
        else if (barItemKey.equalsIgnoreCase("btnnewrule")){
            this.doModify();
            this.doNew();
        }
        else if (barItemKey.equalsIgnoreCase("tbncopy")){
            CtConvertRuleMetadata currRuleMeta = this.doModify();
            if (currRuleMeta != null) {
                this.doCopy(currRuleMeta);
            }
        }
        else if (barItemKey.equalsIgnoreCase("btnext")){
            CtConvertRuleMetadata currRuleMeta = this.doModify();
            if (currRuleMeta != null) {
                this.doExt(currRuleMeta);
            }
        }
        else if (barItemKey.equalsIgnoreCase("btninherit")){
            CtConvertRuleMetadata currRuleMeta = this.doModify();
            if (currRuleMeta != null) {
                this.doInherit(currRuleMeta);
            }
        }
        else if (barItemKey.equalsIgnoreCase("btndelete")){
            this.doDelete();
        }
        else if (barItemKey.equalsIgnoreCase("btnxml")){
            CtConvertRuleMetadata currRuleMeta = this.doModify();
            if (currRuleMeta != null) {
                this.doShowXML();
            }
        }
        else if (barItemKey.equalsIgnoreCase("btnautomatchfield")){
            // The loading mask is hidden in finally, so an exception from autoMatchFields does not
            // leave the page blocked.
            this.getView().showLoading(new LocaleString(ResManager.loadKDString("请稍等", "CtConvertRuleEdit_17", BOS_CTBOTP_PLUGIN)));
            CtSetRuleHelper setRuleHelper = this.getSetRuleHelper();
            boolean mirrorsync = (boolean)this.getModel().getValue("fmirrorsync");
            try {
                setRuleHelper.autoMatchFields(mirrorsync);
            } finally {
                this.getView().hideLoading();
            }
        }
        else if (barItemKey.equalsIgnoreCase("btnsyncconvertrule")) {
            // Manual sync needs the Modify right. syncConvertRule throws KDBizException when a
            // push call fails, and that skips the success tip.
            if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Modify)) {
                this.getView().showTipNotification(getMultiLNoOperationPermission());
                return;
            }
            CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
            this.syncConvertRule(CtRuleCacheHelper.getSourceTenant(this.getView()), CtRuleCacheHelper.getSourceDataCenter(this.getView()),
                    CtRuleCacheHelper.getTargetTenant(this.getView()), CtRuleCacheHelper.getTargetDataCenter(this.getView()), rootRuleNode);
            this.getView().showSuccessNotification(ResManager.loadKDString("同步成功。", "CtConvertRuleEdit_13", "bos-ctbotp-formplugin"));
        }
        else {
            CtFieldEventHandler eventHandler = this.getEventHandler();
            eventHandler.itemClick(evt);
        }
    }

    /**
     * Switches the form to the clicked rule. A blank node id counts as "0" and is ignored, like a
     * click on the rule already shown. The current rule is first flushed by doModify, and if that
     * returns null nothing changes. The next rule comes from CtRuleCacheHelper. The cached main
     * entity types of both bills are cleared (false for source, true for target), and the form is
     * refilled and focused.
     */
    public void treeNodeClick(TreeNodeEvent e){
        String currRuleId = (String)this.getModel().getValue("fid");
        String nextRuleId =  (String)e.getNodeId();
        if (StringUtils.isBlank(nextRuleId)){
            nextRuleId = "0";
        }

        if (nextRuleId.equals("0") || nextRuleId.equals(currRuleId) ){
            return;
        }

        CtConvertRuleMetadata currRuleMeta = this.doModify();
        if (currRuleMeta != null) {
            CtConvertRuleMetadata nextRuleMeta = CtRuleCacheHelper.getRule(this, nextRuleId);
            this.ruleMetadata = nextRuleMeta;
            CtConvertRuleElement rule = nextRuleMeta.getRuleElement();
            this.getGetRuleHelper().clearManEntityTypeCache(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false);
            this.getGetRuleHelper().clearManEntityTypeCache(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true);
            this.setRule();
            this.setFocusRule();
        }
    }

    /**
     * Double clicks on the rule tree do nothing.
     */
    public void treeNodeDoubleClick(TreeNodeEvent e){
    }

    /**
     * All hyperlink clicks are handled by CtFieldEventHandler.
     */
    public void hyperLinkClick(HyperLinkClickEvent e){
        CtFieldEventHandler eventHandler = this.getEventHandler();
        eventHandler.hyperLinkClick(e);
    }

    /**
     * The XML editor, which doShowXML opens under action id "botp_convertrulexml", returns its
     * text here. Every other callback is handed to CtFieldEventHandler with its action id and
     * return data.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        if (closedCallBackEvent.getActionId().equalsIgnoreCase("botp_convertrulexml")){
            this.doReceiveXML(closedCallBackEvent);
        }
        else {
            CtFieldEventHandler clickHandler = this.getEventHandler();
            clickHandler.closedCallBack(closedCallBackEvent.getActionId(), closedCallBackEvent.getReturnData());
        }
    }

    /**
     * Every property change goes to CtFieldEventHandler.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        CtFieldEventHandler fieldEventHandler = this.getEventHandler();
        fieldEventHandler.propertyChanged(e);
    }

    /**
     * Adds a blank rule for the same bill pair and tenant path; this needs the New right. The rule
     * goes into the cached tree only and reaches storage through doSaveAll. It is written into the
     * form between beginInit and endInit, followed by updateView. The new node is then appended to
     * the tree control and focused.
     */
    private void doNew(){
        if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_New )){
            this.getView().showTipNotification(getMultiLNoOperationPermission());
            return;
        }
        String tenantPathNumber = this.getPageCache().get("tenantPathNumber");
        CtConvertRuleMetadata newRuleMeta = this.createBlankRule(tenantPathNumber);
        this.ruleMetadata = newRuleMeta;

        CtRuleTreeNode ruleTreeNode = CtRuleCacheHelper.addRule(this, newRuleMeta);
        this.currRuleNode = ruleTreeNode;

        this.getModel().beginInit();

        CtConvertRuleElement rule = newRuleMeta.getRuleElement();
        this.getGetRuleHelper().clearManEntityTypeCache(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false);
        this.getGetRuleHelper().clearManEntityTypeCache(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true);
        this.setRule();

        this.getModel().endInit();
        this.getView().updateView();

        TreeNode treeNode = ruleTreeNode.buildTreeNode();
        TreeView tView = this.getView().getControl("tv_rules");
        tView.addNode(treeNode);

        this.setFocusRule();
    }

    private void doCopy(CtConvertRuleMetadata currRuleMeta){
        if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Copy )){
            this.getView().showTipNotification(getMultiLNoOperationPermission());
            return;
        }

        // The metadata returned by doModify is reshaped in place into the copy. It gets a new
        // global id, the name with a localized copy suffix, no master, parent or inherit path, dev
        // type "0", the disabled state and a fresh create date.
        currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        currRuleMeta.getName().setLocaleValue_zh_CN(String.format(ResManager.loadKDString("%s_复制", "CtConvertRuleEdit_72", "bos-ctbotp-formplugin"), currRuleMeta.getName().getLocaleValue_zh_CN()));
        currRuleMeta.setMasterId("");
        currRuleMeta.setParentId("");
        currRuleMeta.setInheritPath("");
        currRuleMeta.setDevType("0");
        currRuleMeta.getRuleElement().setEnabled(false);
        currRuleMeta.setCreateDate(TimeServiceHelper.now());

        // The copy is added to the cached tree and becomes the current rule. Only id, name and
        // enabled are written to the form, because the other fields already show the copied
        // content.
        CtRuleTreeNode ruleTreeNode = CtRuleCacheHelper.addRule(this, currRuleMeta);
        this.currRuleNode = ruleTreeNode;
        this.ruleMetadata = currRuleMeta;
        this.getModel().setValue("fid", currRuleMeta.getId());
        this.getModel().setValue("fname", currRuleMeta.getName().toString());
        this.getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());

        TreeNode treeNode = ruleTreeNode.buildTreeNode();
        TreeView tView = this.getView().getControl("tv_rules");
        tView.addNode(treeNode);
        this.setFocusRule();
    }

    /**
     * Creates a rule that inherits from the current one; this needs the New right. When the
     * current rule has a master id, the master, looked up in the cache, becomes the parent
     * instead, and parentRuleMeta can be null only through that lookup. The new rule gets a new
     * id, dev type "1" and a localized inherit suffix, is disabled, and is added as the current
     * rule.
     */
    private void doInherit(CtConvertRuleMetadata currRuleMeta){
        if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_New )){
            this.getView().showTipNotification(getMultiLNoOperationPermission());
            return;
        }

        String parentId = currRuleMeta.getId();
        CtConvertRuleMetadata parentRuleMeta = currRuleMeta;
        if (StringUtils.isNotBlank(currRuleMeta.getMasterId())){
            parentId = currRuleMeta.getMasterId();
            parentRuleMeta = CtRuleCacheHelper.getRule(this, parentId);
        }

        if (parentRuleMeta == null){
            this.getView().showTipNotification(ResManager.loadKDString("未找到原生规则。", "CtConvertRuleEdit_75", "bos-ctbotp-formplugin"));
            return;
        }

        currRuleMeta.setParentId(parentId);
        currRuleMeta.setMasterId("");

        // Extends the parent's inherit path with the parent id. Example: parent 100 with path
        // "10,20" gives "10,20,100"; parent 100 with a blank path gives "100".
        String inheritPath = parentRuleMeta.getInheritPath();
        if (StringUtils.isBlank(inheritPath)){
            inheritPath = parentId;
        }
        else{
            inheritPath = inheritPath + "," + parentId;
        }

        currRuleMeta.setInheritPath(inheritPath);
        currRuleMeta.setDevType("1");

        currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        currRuleMeta.getName().setLocaleValue_zh_CN(String.format(ResManager.loadKDString("%s_继承", "CtConvertRuleEdit_78", "bos-ctbotp-formplugin"), currRuleMeta.getName().getLocaleValue_zh_CN()));
        currRuleMeta.getRuleElement().setEnabled(false);
        currRuleMeta.setCreateDate(TimeServiceHelper.now());

        CtRuleTreeNode ruleTreeNode = CtRuleCacheHelper.addRule(this, currRuleMeta);
        this.currRuleNode = ruleTreeNode;
        this.ruleMetadata = currRuleMeta;
        this.getModel().setValue("fid", currRuleMeta.getId());
        this.getModel().setValue("fname", currRuleMeta.getName().toString());
        this.getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());

        TreeNode treeNode = ruleTreeNode.buildTreeNode();
        TreeView tView = this.getView().getControl("tv_rules");
        tView.addNode(treeNode);
        this.setFocusRule();
    }

    /**
     * Creates an extension of the current rule; this needs the Modify right. A rule may have at
     * most one extension: children with dev type "2" that are not marked deleted are counted, and
     * any match stops the action.
     */
    private void doExt(CtConvertRuleMetadata currRuleMeta){
        if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Modify )){
            this.getView().showTipNotification(getMultiLNoOperationPermission());
            return;
        }
        CtRuleTreeNode currRuleNode = this.getCurrRuleNode();
        int extCount = 0;
        for (CtRuleTreeNode childNode: currRuleNode.getChildren().values()){
            if (!childNode.isDeleted() && "2".equals(childNode.getDevType())){
                extCount ++;
            }
        }

        if (extCount > 0) {
            this.getView().showTipNotification(ResManager.loadKDString("您所选的规则，已经存在了扩展，不允许扩展多次。","CtConvertRuleEdit_66", BOS_CTBOTP_PLUGIN));
            return;
        }

        // The new rule's parent is the current rule. Its master stays the current rule's master
        // when one is set, otherwise it becomes the current id. Example: rule 100 with no master
        // and a blank path gives parent 100, master 100 and path "100". Unlike copy and inherit,
        // the enabled flag is left unchanged and "fenabled" is not rewritten.
        currRuleMeta.setParentId(currRuleMeta.getId());
        if (StringUtils.isBlank(currRuleMeta.getMasterId())){
            currRuleMeta.setMasterId(currRuleMeta.getId());
        }

        String inheritPath = currRuleMeta.getInheritPath();
        if (StringUtils.isBlank(inheritPath)){
            inheritPath = currRuleMeta.getId();
        }
        else{
            inheritPath = inheritPath + "," + currRuleMeta.getId();
        }

        currRuleMeta.setInheritPath(inheritPath);
        currRuleMeta.setDevType("2");
        currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
        currRuleMeta.getName().setLocaleValue_zh_CN(String.format(ResManager.loadKDString("%s_扩展", "CtConvertRuleEdit_79", "bos-ctbotp-formplugin"), currRuleMeta.getName().getLocaleValue_zh_CN()));
        currRuleMeta.setCreateDate(TimeServiceHelper.now());

        CtRuleTreeNode ruleTreeNode = CtRuleCacheHelper.addRule(this, currRuleMeta);
        this.currRuleNode = ruleTreeNode;
        this.ruleMetadata = currRuleMeta;
        this.getModel().setValue("fid", currRuleMeta.getId());
        this.getModel().setValue("fname", currRuleMeta.getName().toString());

        TreeNode treeNode = ruleTreeNode.buildTreeNode();
        TreeView tView = this.getView().getControl("tv_rules");
        tView.addNode(treeNode);
        this.setFocusRule();
    }

    /**
     * Writes the form state into the current tree node and returns the rule's metadata, or null
     * when "fid" is blank or not in the tree. The node's enabled flag comes from "fenabled", and
     * the node is marked changed on every call, so doSaveAll treats any rule passed through here
     * as modified. Rules that cannot be modified keep their design json. Others are read from the
     * form through getRule, renamed, and given a new design json built against the parent metadata
     * and the current ISV id.
     */
    private CtConvertRuleMetadata doModify() {
        String currRuleId = (String)this.getModel().getValue("fid");
        if (StringUtils.isBlank(currRuleId)) {
            return null;
        }

        CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
        CtRuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
        if (currRuleNode == null){
            return null;
        }

        CtConvertRuleMetadata ruleMetadata = currRuleNode.deserialize(rootRuleNode);
        currRuleNode.setEnabled((boolean)this.getModel().getValue("fenabled"));
        currRuleNode.setChanged(true);

        if (!currRuleNode.isCanModify()) {
            // The tree is stored back through CtRuleCacheHelper in both branches, so later reads
            // from it see the flags set above.
            CtRuleCacheHelper.putRootRuleNode(this, rootRuleNode);
        }

        else {
            ruleMetadata = this.getRule(ruleMetadata);

            currRuleNode.setName(ruleMetadata.getName().toString());

            String currentIsv = ISVService.getISVInfo().getId();
            CtConvertRuleMetadata parentRuleMeta = CtRuleCacheHelper.getRule(this, ruleMetadata.getParentId());
            CtRuleTreeNode newNode = CtRuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
            currRuleNode.setDesignJson(newNode.getDesignJson());
            CtRuleCacheHelper.putRootRuleNode(this, rootRuleNode);
        }

        return ruleMetadata;
    }

    /**
     * Removes the current rule from the tree control and the cached tree; stored rules are deleted
     * only when doSaveAll finds the node marked deleted. Rules added in this session skip the
     * Delete right check and the enabled check. Rules that cannot be modified are refused in every
     * case.
     */
    private void doDelete() {
        String currRuleId = (String)this.getModel().getValue("fid");
        if (StringUtils.isBlank(currRuleId)) {
            return;
        }

        CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
        CtRuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
        if (currRuleNode == null){
            return;
        }

        //新增可以删除
        if (!currRuleNode.isNewed())
        {
            if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Delete)) {
                this.getView().showTipNotification(getMultiLNoOperationPermission());
                return;
            }

            // The enabled check reads the form's "fenabled", which can differ from the stored rule
            // if the user has just toggled it.
            boolean isEnable = (boolean)this.getModel().getValue("fenabled");
            if (isEnable){
                this.getView().showTipNotification(ResManager.loadKDString("已启用的规则，不允许删除。", "CtConvertRuleEdit_60", BOS_CTBOTP_PLUGIN));
                return;
            }
        }

        //判断系统预置
        if (!currRuleNode.isCanModify()) {
            this.getView().showTipNotification(ResManager.loadKDString("您所选的是预置规则，不允许被删除。", "CtConvertRuleEdit_3", BOS_CTBOTP_PLUGIN));
            return;
        }

        TreeView tView = this.getView().getControl("tv_rules");
        tView.deleteNode(currRuleId);

        // CtRuleCacheHelper.deleteRule returns the rule to show next. Null means no rule is left;
        // an empty metadata object holding only the tenant path is then shown, so setRule can
        // still run.
        CtRuleTreeNode nextRuleNode = CtRuleCacheHelper.deleteRule(this, currRuleId);
        this.currRuleNode = nextRuleNode;

        this.getModel().beginInit();

        CtConvertRuleMetadata nextRuleMeta = null;
        if (nextRuleNode == null){
            nextRuleMeta = new CtConvertRuleMetadata();
            nextRuleMeta.getRuleElement().setTenantPath(this.getPageCache().get("tenantPathNumber"));
        }
        else {
            nextRuleMeta = nextRuleNode.deserialize(rootRuleNode);
        }
        this.ruleMetadata = nextRuleMeta;

        CtConvertRuleElement rule = nextRuleMeta.getRuleElement();
        this.getGetRuleHelper().clearManEntityTypeCache(rule.getSourceTenant(), rule.getSourceDataCenter(), rule.getSourceEntityNumber(), false);
        this.getGetRuleHelper().clearManEntityTypeCache(rule.getTargetTenant(), rule.getTargetDataCenter(), rule.getTargetEntityNumber(), true);
        this.setRule();

        this.getModel().endInit();

        this.getView().updateView();

        this.setFocusRule();
    }

    /**
     * Opens the current rule as XML in a modal form. When the parent is in the tree, the XML holds
     * only the differences from the parent rule; otherwise it holds the whole rule. Read-only
     * rules get a "lock" parameter and no close callback, so edits to them do not come back to
     * doReceiveXML.
     */
    private void doShowXML(){
        String currRuleId = (String)this.getModel().getValue("fid");
        if (StringUtils.isBlank(currRuleId)) {
            this.getView().showMessage(ResManager.loadKDString("请选择需要查看XML的转换规则。", "CtConvertRuleEdit_4", BOS_CTBOTP_PLUGIN));
            return;
        }

        CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
        CtRuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
        if (currNode == null){
            this.getView().showMessage(ResManager.loadKDString("在规则树上，没有找到当前规则。", "CtConvertRuleEdit_5", BOS_CTBOTP_PLUGIN));
            return;
        }

        CtRuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
        String xml = "";
        if (parentNode == null){
            CtConvertRuleTemplate template = new CtConvertRuleTemplate();
            CtConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
            xml = template.buildDiffXml(currRule, null, false);
        }
        else {
            CtConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
            CtConvertRuleMetadata parentRule = parentNode.deserialize(rootRuleNode);
            CtConvertRuleTemplate template = new CtConvertRuleTemplate();
            xml = template.buildDiffXml(currRule, parentRule, false);
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_convertrulexml");
        showParameter.setCustomParam("xml", xml);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (!currNode.isCanModify()){
            showParameter.setCustomParam("lock", "true" );
        }
        else {
            CloseCallBack callBack = new CloseCallBack(this, "botp_convertrulexml");
            showParameter.setCloseCallBack(callBack);
        }
        this.getView().showForm(showParameter);
    }

    /**
     * Applies the XML returned by the editor; a blank return leaves the rule untouched. The XML is
     * parsed against the parent rule when there is one, then merged with the node's stored design
     * meta. Its diff against the parent is stored as the design json's data XML. The node is
     * marked changed and the rule is rewritten into the form.
     */
    private void doReceiveXML(ClosedCallBackEvent closedCallBackEvent) {
        String xml = (String)closedCallBackEvent.getReturnData();
        if (StringUtils.isBlank(xml)){
            return;
        }

        CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);

        String currRuleId = (String)this.getModel().getValue("fid");
        CtRuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
        String designJson = currNode.getDesignJson();
        DesignCtConvertRuleMeta designMeta = SerializationUtils.fromJsonString(designJson, DesignCtConvertRuleMeta.class);

        CtRuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());

        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        CtConvertRuleMetadata xmlRule = null;
        CtConvertRuleMetadata parentRule = null;
        if (parentNode == null) {
            xmlRule = template.getMetadata(xml, null);
        }
        else {
            parentRule = parentNode.deserialize(rootRuleNode);
            xmlRule = template.getMetadata(xml, parentRule);
            parentRule = parentNode.deserialize(rootRuleNode);
        }

        xmlRule.convertFromDesignMeta(designMeta);
        String diffXml = template.buildDiffXml(xmlRule, parentRule, false);
        designMeta.setDataXml(diffXml);
        designJson = SerializationUtils.toJsonString(designMeta);
        currNode.setDesignJson(designJson);
        currNode.setChanged(true);

        CtRuleCacheHelper.putRootRuleNode(this, rootRuleNode);

        // A new CtSetRuleHelper fills the form inside beginInit and endInit; isv_tag is set
        // afterwards, and updateView refreshes the page.
        this.getModel().beginInit();
        CtSetRuleHelper helper = new CtSetRuleHelper(this.getView(), this);
        helper.setRule(xmlRule.getRuleElement());
        this.getModel().endInit();
        this.getModel().setValue("isv_tag", xmlRule.getIsv());
        this.getView().updateView();
    }

    /**
     * Saves every pending change in the cached tree; this needs the Modify right and both bill
     * numbers. Nodes are split into add, modify and delete lists, and the enabled rules to be
     * saved are checked. Modified and added rules are then stored and logged, and deleted rules
     * are removed locally and on both tenants. Finally the tree is rebuilt from storage and
     * synced, and the form is refreshed.
     */
    private void doSaveAll()
    {
        if (!CtConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Modify ))
        {
            this.getView().showTipNotification(getMultiLNoOperationPermission());
            return;
        }

        // Bill numbers, tenants and data centers come from CtRuleCacheHelper for the view, not
        // from any single rule.
        String sourceBill = CtRuleCacheHelper.getSourceEntityNumber(getView());
        String sourceTenant = CtRuleCacheHelper.getSourceTenant(this.getView());
        String sourceDataCenter = CtRuleCacheHelper.getSourceDataCenter(this.getView());

        String targetBill = CtRuleCacheHelper.getTargetEntityNumber(getView());
        String targetTenant = CtRuleCacheHelper.getTargetTenant(this.getView());
        String targetDataCenter = CtRuleCacheHelper.getTargetDataCenter(this.getView());

        if (StringUtils.isBlank(sourceBill))
        {
            this.getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定源单，不允许保存。", "CtConvertRuleEdit_8", BOS_CTBOTP_PLUGIN));
            return;
        }
        if (StringUtils.isBlank(targetBill))
        {
            this.getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定目标单，不允许保存。", "CtConvertRuleEdit_9", BOS_CTBOTP_PLUGIN));
            return;
        }

        CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
        // mergeAllChildren flattens the tree, so nested inherited and extended rules are handled
        // like top-level ones.
        List<CtRuleTreeNode> ruleNodes = rootRuleNode.mergeAllChildren();

        List<CtConvertRuleMetadata> addList = new ArrayList<>();
        List<CtConvertRuleMetadata> modifyList = new ArrayList<>();
        List<CtConvertRuleMetadata> delList = new ArrayList<>();
        List<String> delRuleIds = new ArrayList<>();

        for (CtRuleTreeNode ruleNode: ruleNodes) {
            CtConvertRuleMetadata ruleMetadata = ruleNode.deserialize(rootRuleNode);
            // The enabled flag is taken from the node, because doModify stores the form's
            // "fenabled" on the node rather than on the metadata.
            ruleMetadata.getRuleElement().setEnabled(ruleNode.isEnabled());
            // A node that is both deleted and new was never stored, so it is dropped without a
            // delete. Modifier and modify date are stamped only on rules the user may modify.
            if (ruleNode.isDeleted()) {
                if (!ruleNode.isNewed()) {
                    delRuleIds.add(ruleNode.getId());
                    delList.add(ruleMetadata);
                }
            }
            //新数据只在addList保存
            else if (ruleNode.isNewed()) {
                addList.add(ruleMetadata);
            }
            else if (ruleNode.isChanged()){
                modifyList.add(ruleMetadata);
                if (ruleNode.isCanModify())
                {
                    ruleMetadata.setModifierId(String.valueOf(RequestContext.get().getCurrUserId()));
                    ruleMetadata.setModifyDate(TimeServiceHelper.now());
                }
            }

            if (StringUtils.equals(ruleNode.getDevType(),"2")) {
            }
        }

        //转换规则校验
        List<CtConvertRuleMetadata> allSaveList = new ArrayList<>();
        // Modified rules come before added ones. Both lists are checked together, so one failing
        // rule blocks the whole save.
        allSaveList.addAll(modifyList);
        allSaveList.addAll(addList);
        CheckResult checkResult = new CheckResult();

        // The field-mapping rule in checkRule and the check of the enabled rules against both bills
        // stop a save; on failure nothing is written.
        if (!checkRule(allSaveList)) {
            return;
        }
        // The main entity types of both bills come from the helper's cache, with the target flag
        // true; a failed check opens the report form.
        if (!this.doCheck(this.getGetRuleHelper().getMainEntityTypeFromCache(sourceTenant, sourceDataCenter, sourceBill, false),
                this.getGetRuleHelper().getMainEntityTypeFromCache(targetTenant, targetDataCenter, targetBill, true), allSaveList, checkResult)) {
            this.doShowCheckResult(checkResult);
            return;
        }

        // Before the modified rules are overwritten, each stored version is loaded into
        // beforeModifyRuleMap, so writeMetadataLog can log it as a baseline. The rule's tenant
        // path is read first and set back after the load.
        for (CtConvertRuleMetadata convertRuleMetadata : modifyList) {
            String tenantPath = convertRuleMetadata.getRuleElement().getTenantPath();
            this.beforeModifyRuleMap.put(convertRuleMetadata.getId(), CtConvertMetaServiceHelper.loadMeta(convertRuleMetadata.getId(), false));
            convertRuleMetadata.getRuleElement().setTenantPath(tenantPath);
        }

        for (CtConvertRuleMetadata ruleMetadata : modifyList) {
            CtConvertMetaServiceHelper.save(ruleMetadata);
        }
        // Logging reads rule XML from the cached tree, which still holds the pre-save nodes here;
        // the tree is rebuilt only after the deletes.
        if (!modifyList.isEmpty()) {
            this.writeSaveLog(modifyList, true);
        }
        for (CtConvertRuleMetadata ruleMetadata : addList)
        {
            CtConvertMetaServiceHelper.save(ruleMetadata);
        }
        if (!addList.isEmpty()) {
            this.writeSaveLog(addList, false);
        }

        //先删ruleEditDb再删云端
        if (delRuleIds.size() > 0) {
            // Each tenant gets up to ten delete attempts. deleteConvertRules returns false on any
            // failure, and the loop stops at the first success.
            CtConvertMetaServiceHelper.delete(delRuleIds.toArray(new String[delRuleIds.size()]));
            // 删除源租户云端规则
            for (int i = 0; i < 10; i++) {
                boolean deleted = this.deleteConvertRules(sourceTenant, sourceDataCenter, delRuleIds);
                if (deleted) {
                    break;
                }
            }
            // 删除目标租户云端规则
            for (int i = 0; i < 10; i++) {
                boolean deleted = this.deleteConvertRules(targetTenant, targetDataCenter, delRuleIds);
                if (deleted) {
                    break;
                }
            }

            this.writeDeleteLog(delList);
        }

        // Reloads the pair's rules without creating a blank one, so the rebuilt tree reflects what
        // storage now holds. updateNode refreshes each top-level node already in the control.
        List<CtConvertRuleMetadata> ruleMetas = this.loadMetas(sourceBill, targetBill, false);
        rootRuleNode = CtRuleTreeNode.BuildRuleTree(ruleMetas);
        CtRuleCacheHelper.putRootRuleNode(this, rootRuleNode);

        TreeNode rootTreeNode = rootRuleNode.buildTreeNodes();
        TreeView tView = this.getView().getControl("tv_rules");
        for (TreeNode childTreeNode: rootTreeNode.getChildren()){
            tView.updateNode(childTreeNode);
        }

        // 同步规则，存到日志表
        this.syncConvertRule(sourceTenant, sourceDataCenter, targetTenant, targetDataCenter, rootRuleNode);

        // syncConvertRule runs before this and can throw; in that case the focus, cache clearing
        // and success tip below are skipped, although the rules are already stored.
        String ruleId = (String)this.getModel().getValue("fid");
        if (StringUtils.isNotBlank(ruleId)) {
            TreeNode currNode = new TreeNode();
            currNode.setId(ruleId);
            tView.focusNode(currNode);
        }

        // Clearing the cached entity types of both bills before setRule makes the form reload
        // them.
        this.getGetRuleHelper().clearManEntityTypeCache(sourceTenant, sourceDataCenter, sourceBill, false);
        this.getGetRuleHelper().clearManEntityTypeCache(targetTenant, targetDataCenter, targetBill, true);
        this.setRule();

        this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "CtConvertRuleEdit_10", BOS_CTBOTP_PLUGIN));
    }

    /**
     * Rejects a save when an enabled rule maps fields of a sub-entry without mapping any field of
     * its parent entry. Target entity keys are split on "|": two parts mark an entry as mapped
     * (true), and three parts register the parent entry as false unless it is already known.
     * Example: items "billhead|e1|s1" and "billhead|e1" give {"billhead|e1": true} and pass in
     * either order, while "billhead|e2|s2" alone gives false and fails. One-part keys are ignored,
     * and the map restarts for each rule.
     */
    private boolean checkRule(List<CtConvertRuleMetadata> allSaveList) {

        for (CtConvertRuleMetadata ruleMetadata : allSaveList) {
            if (!ruleMetadata.getRuleElement().isEnabled()) {
                continue;
            }

            CtConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
            CtFieldMapPolicy ctFieldMapPolicy = ruleElement.getCtFieldMapPolicy();
            List<CtFieldMapItem> ctFieldMapItems = ctFieldMapPolicy.getCtFieldMapItems();
            Map<String, Boolean> hasEntryFieldForSubEntry = new HashMap<>();
            for (CtFieldMapItem ctFieldMapItem : ctFieldMapItems) {
                if (ctFieldMapItem == null || !ctFieldMapItem.isValid()) {
                    continue;
                }

                String targetEntityKeys = ctFieldMapItem.getTargetEntityKeys();
                String[] entityArr = targetEntityKeys.split("\\|");

                if (entityArr.length == 2) {
                    hasEntryFieldForSubEntry.put(targetEntityKeys, true);
                }
                else if (entityArr.length == 3) {
                    String entryEntityKey = targetEntityKeys.substring(0, targetEntityKeys.lastIndexOf("|"));
                    // containsKey keeps a true written by an earlier entry-level item from being
                    // turned back to false.
                    if (!hasEntryFieldForSubEntry.containsKey(entryEntityKey)) {
                        hasEntryFieldForSubEntry.put(entryEntityKey, false);
                    }
                }
            }
            if (MapUtils.isNotEmpty(hasEntryFieldForSubEntry)) {
                // The first rule that fails shows the error and ends the loop; later rules are not
                // examined.
                boolean checkRusult = hasEntryFieldForSubEntry.values().stream().allMatch(hasEntryField -> hasEntryField);
                if (!checkRusult) {
                    this.getView().showErrorNotification(ResManager.loadKDString("不支持只配置子单据体字段映射，请配置改子单据体的上级单据体字段映射。", "CtConvertRuleEdit_83", BOS_CTBOTP_PLUGIN));
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Checks only enabled rules: the rule element's own check against both bills' entity types,
     * then this plug-in's field map check, all under one root check point with no parent. Errors
     * collect in checkResult, and its isPass result decides the save.
     */
    private boolean doCheck(MainEntityTypeDto srcMainTypeDto, MainEntityTypeDto tgtMainTypeDto, List<CtConvertRuleMetadata> ruleMetadatas, CheckResult checkResult){
        CheckPoint checkPoint = new CheckPoint(null, "");
        for (CtConvertRuleMetadata ruleMetadata: ruleMetadatas){
            if (ruleMetadata.getRuleElement().isEnabled()){
                ruleMetadata.getRuleElement().check(srcMainTypeDto, tgtMainTypeDto,checkPoint,checkResult);
                this.check(ruleMetadata.getRuleElement(), checkPoint, checkResult);
            }
        }
        return checkResult.isPass();
    }

    /**
     * Shows the collected check errors in a modal report form, passing the CheckResult serialized
     * as JSON.
     */
    private void doShowCheckResult(CheckResult checkResult){
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_rulecheckreport");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("规则启用检查失败，不允许保存。", "CtConvertRuleEdit_11", BOS_CTBOTP_PLUGIN));

        String json = SerializationUtils.toJsonString(checkResult);
        showParameter.setCustomParam("checkresult", json);

        this.getView().showForm(showParameter);
    }

    /**
     * Loads all stored rules for the bill pair. With autoCreateNew and no stored rule, it appends
     * a blank rule tagged with the current ISV id. That rule is saved only when both bill numbers
     * are non-blank; otherwise it exists only in the returned list.
     */
    private List<CtConvertRuleMetadata> loadMetas(String sourceBill, String targetBill, boolean autoCreateNew){
        List<CtConvertRuleMetadata> ruleMetas = CtConvertMetaServiceHelper.loadMetas(sourceBill, targetBill);
        if (ruleMetas.isEmpty() && autoCreateNew){
            String tenantPathNumber = this.getPageCache().get("tenantPathNumber");
            CtConvertRuleMetadata newRuleMeta = this.createBlankRule(tenantPathNumber);
            String currentIsv = ISVService.getISVInfo().getId();
            newRuleMeta.setIsv(currentIsv);

            if (StringUtils.isNotBlank(sourceBill) && StringUtils.isNotBlank(targetBill)) {
                CtConvertMetaServiceHelper.save(newRuleMeta);
            }

            ruleMetas.add(newRuleMeta);
        }

        return ruleMetas;
    }

    /**
     * Builds a blank rule from the show parameters: bill numbers, tenants, data centers, app ids
     * and names, and account numbers. setTenantInfo then overwrites the tenants, data centers and
     * account numbers from the tenant path, and throws when the path is blank or unknown. For each
     * bill that is given, the link entity policy points at the bill head and uses the bill number
     * as entry key.
     */
    private CtConvertRuleMetadata createBlankRule(String tenantPathNumber) {
        Map<String, String> sourceMap = (Map)this.getView().getFormShowParameter().getCustomParam("sourceInfo");
        Map<String, String> targetMap = (Map)this.getView().getFormShowParameter().getCustomParam("targetInfo");

        CtConvertRuleTemplate template = new CtConvertRuleTemplate();
        CtConvertRuleMetadata newRuleMeta = template.CreateBlankRule();
        newRuleMeta.getRuleElement().setTenantPath(tenantPathNumber);
        newRuleMeta.getRuleElement().setSourceEntityNumber(sourceMap.get("SourceBill"));
        newRuleMeta.getRuleElement().setSourceTenant(sourceMap.get("SourceTenant"));
        newRuleMeta.getRuleElement().setSourceDataCenter(sourceMap.get("SourceDataCenter"));
        newRuleMeta.getRuleElement().setsBizAppId(sourceMap.get("SourceAppId"));
        newRuleMeta.getRuleElement().setsBizAppName(new LocaleString(sourceMap.get("SourceAppName")));
        newRuleMeta.getRuleElement().setSourceEntityName(new LocaleString(sourceMap.get("SourceBillName")));
        newRuleMeta.getRuleElement().setSourceAccountNumber(sourceMap.get("SourceAccountNumber"));

        newRuleMeta.getRuleElement().setTargetEntityNumber(targetMap.get("TargetBill"));
        newRuleMeta.getRuleElement().setTargetTenant(targetMap.get("TargetTenant"));
        newRuleMeta.getRuleElement().setTargetDataCenter(targetMap.get("TargetDataCenter"));
        newRuleMeta.getRuleElement().settBizAppId(targetMap.get("TargetAppId"));
        newRuleMeta.getRuleElement().settBizAppName(new LocaleString(targetMap.get("TargetAppName")));
        newRuleMeta.getRuleElement().setTargetEntityName(new LocaleString(targetMap.get("TargetBillName")));
        newRuleMeta.getRuleElement().setTargetAccountNumber(targetMap.get("TargetAccountNumber"));
        // 按租户路线设置源、目标租户信息
        setTenantInfo(tenantPathNumber, newRuleMeta.getRuleElement());
        if (StringUtils.isNotBlank(targetMap.get("TargetBill"))) {
            newRuleMeta.getRuleElement().getCtLinkEntityPolicy().setTargetEntryKey(targetMap.get("TargetBill"));
            newRuleMeta.getRuleElement().getCtLinkEntityPolicy().setTargetEntityKeys("billhead");
        }

        if (StringUtils.isNotBlank(sourceMap.get("SourceBill"))) {
            newRuleMeta.getRuleElement().getCtLinkEntityPolicy().setSourceEntryKey(sourceMap.get("SourceBill"));
            newRuleMeta.getRuleElement().getCtLinkEntityPolicy().setSourceEntityKeys("billhead");
        }

        return newRuleMeta;
    }

    /**
     * Hands the rule element to CtGetRuleHelper.getRule, which reads the form, and returns the
     * metadata object passed in.
     */
    private CtConvertRuleMetadata getRule(CtConvertRuleMetadata ruleMetadata){
        CtConvertRuleElement rule = ruleMetadata.getRuleElement();
        CtGetRuleHelper helper = this.getGetRuleHelper();
        rule = helper.getRule(rule);
        return ruleMetadata;
    }

    /**
     * Loads the current rule into the form. A rule with no tenant path, or one whose tenant path
     * does not exist, throws KDBizException. The path is stored in the page cache. The source and
     * target tenant, data center and account number from the tenant path record overwrite the rule
     * element's values and fill the form. CtSetRuleHelper writes the rule's fields only when the
     * element has an id.
     */
    private void setRule(){
        CtConvertRuleMetadata ruleMetadata = getCacheRuleMetadata();
        CtConvertRuleElement ruleElement = ruleMetadata.getRuleElement();

        if (StringUtils.isBlank(ruleElement.getTenantPath())) {
            throw new KDBizException(String.format(ResManager.loadKDString("标识为:%s的规则未绑定租户路线。", "CtConvertRuleEdit_59", BOS_CTBOTP_PLUGIN), ruleElement.getId()));
        }
        this.getPageCache().put("tenantPathNumber", ruleElement.getTenantPath());
        DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(ruleElement.getTenantPath());
        if (tenantPath != null) {
            this.getModel().setValue("tenantpath", tenantPath.getPkValue());
            DynamicObject sourceTenant = (DynamicObject)tenantPath.get("sourcetenant");
            this.getModel().setValue("fsourcetenant", sourceTenant.getString("tenantid"));
            this.getModel().setValue("fsourceaccountnumber", sourceTenant.getString("accountnumber"));
            ruleElement.setSourceTenant(sourceTenant.getString("tenantid"));
            ruleElement.setSourceDataCenter(sourceTenant.getString("accountid"));
            ruleElement.setSourceAccountNumber(sourceTenant.getString("accountnumber"));

            DynamicObject targetTenant = (DynamicObject)tenantPath.get("targettenant");
            this.getModel().setValue("ftargettenant", targetTenant.getString("tenantid"));
            this.getModel().setValue("ftargetaccountnumber", targetTenant.getString("accountnumber"));
            ruleElement.setTargetTenant(targetTenant.getString("tenantid"));
            ruleElement.setTargetDataCenter(targetTenant.getString("accountid"));
            ruleElement.setTargetAccountNumber(targetTenant.getString("accountnumber"));

            this.getModel().setValue("isv_tag", ruleMetadata.getIsv());
        }
        else {
            throw new KDBizException(String.format(ResManager.loadKDString("租户路线编码:%s不存在。", "CtConvertRuleEdit_84", BOS_CTBOTP_PLUGIN), ruleElement.getTenantPath()));
        }

        CtSetRuleHelper setRuleHelper = this.getSetRuleHelper();
        if (ruleElement.getId() != null) {
            setRuleHelper.setRule(ruleElement);
        }
    }

    /**
     * Focuses the rule in "fid" on the tree control and sets the lock state. With no current node
     * the form is locked and the ISV label hidden. Otherwise a rule that cannot be modified is
     * locked and shows the ISV label.
     */
    private void setFocusRule(){
        CtRuleTreeNode currRuleNode = this.getCurrRuleNode();
        CtConvertRuleMetadata ruleMetadata = this.getCacheRuleMetadata();

        TreeView tView = this.getView().getControl("tv_rules");
        String ruleId = (String)this.getModel().getValue("fid");
        if (StringUtils.isNotBlank(ruleId)) {
            TreeNode currNode = new TreeNode();
            currNode.setId(ruleId);
            tView.focusNode(currNode);
        }

        CtLockRuleHelper lockRuleHelper = this.getLockRuleHelper();

        if (currRuleNode == null){
            lockRuleHelper.lockRule(true);
            lockRuleHelper.setLabelIsvVisiable(false);
        }
        else {
            lockRuleHelper.lockRule(!currRuleNode.isCanModify());
            lockRuleHelper.setLabelIsvVisiable(!currRuleNode.isCanModify());
        }
    }

    /**
     * 加入租户和数据中心信息
     *
     * @param ruleElement
     */
    private void setTenantInfo(String tenantPathNumber, CtConvertRuleElement ruleElement) {
        // A blank tenantPathNumber falls back to the rule's own tenant path. Unlike setRule, this
        // also puts the source and target tenant and data center into the page cache under
        // "SourceTenant", "SourceDataCenter", "TargetTenant" and "TargetDataCenter".
        if (StringUtils.isBlank(tenantPathNumber)) {
            tenantPathNumber = ruleElement.getTenantPath();
        }
        if (StringUtils.isNotBlank(tenantPathNumber)) {
            DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(tenantPathNumber);
            if (tenantPath != null) {
                DynamicObject sourceTenant = (DynamicObject)tenantPath.get("sourcetenant");
                String sourceTenantCode = sourceTenant.getString("tenantid");
                String sourceAccountId = sourceTenant.getString("accountid");
                String sourceAccountNumber = sourceTenant.getString("accountnumber");
                ruleElement.setSourceTenant(sourceTenantCode);
                ruleElement.setSourceDataCenter(sourceAccountId);
                ruleElement.setSourceAccountNumber(sourceAccountNumber);
                this.getModel().setValue("fsourcetenant", sourceTenantCode);
                this.getModel().setValue("fsourceaccountnumber", sourceAccountNumber);
                this.getPageCache().put("SourceTenant", sourceTenantCode);
                this.getPageCache().put("SourceDataCenter", sourceAccountId);

                DynamicObject targetTenant = (DynamicObject)tenantPath.get("targettenant");
                String targetTenantCode = targetTenant.getString("tenantid");
                String targetAccountId = targetTenant.getString("accountid");
                String targetAccountNumber = targetTenant.getString("accountnumber");
                ruleElement.setTargetTenant(targetTenantCode);
                ruleElement.setTargetDataCenter(targetAccountId);
                ruleElement.setTargetAccountNumber(targetAccountNumber);
                this.getModel().setValue("ftargettenant", targetTenantCode);
                this.getModel().setValue("ftargetaccountnumber", targetAccountNumber);
                this.getPageCache().put("TargetTenant", targetTenantCode);
                this.getPageCache().put("TargetDataCenter", targetAccountId);
            } else {
                throw new KDBizException(String.format(ResManager.loadKDString("租户路线编码:%s不存在。", "CtConvertRuleEdit_84", BOS_CTBOTP_PLUGIN), tenantPathNumber));
            }
        } else {
            throw new KDBizException(String.format(ResManager.loadKDString("标识为:%s的规则未绑定租户路线。", "CtConvertRuleEdit_59", BOS_CTBOTP_PLUGIN), ruleElement.getId()));
        }
    }

    /**
     * Fills the link entity combo for the current rule; it is skipped until both the source and
     * target bill numbers are known.
     */
    private void setCtrlPropsValue(){
        if (StringUtils.isBlank(CtRuleCacheHelper.getSourceEntityNumber(getView())) || StringUtils.isBlank(CtRuleCacheHelper.getTargetEntityNumber(getView()))) {
            return;
        }

        CtSetRuleHelper helper = this.getSetRuleHelper();
        CtConvertRuleMetadata ruleMetadata = getCacheRuleMetadata();
        CtConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
        helper.fillLinkEntityCombo(ruleElement);
    }

    /**
     * Modified rules (isNeedInit true) get a remark with a localized modify suffix, and
     * writeMetadataLog may add an init log for them. Added rules get their suffix in
     * writeMetadataLog, based on the dev type.
     */
    private void writeSaveLog(List<CtConvertRuleMetadata> rules, boolean isNeedInit) {
        String opName = ResManager.loadKDString("保存", "CtConvertRuleEdit_64", BOS_CTBOTP_PLUGIN);
        writeLog(rules, opName);
        StringBuilder remarkBuilder = new StringBuilder(ResManager.loadKDString("转换规则", "CtConvertRuleEdit_70", BOS_CTBOTP_PLUGIN));
        if (isNeedInit) {
            remarkBuilder.append(ResManager.loadKDString("_修改", "CtConvertRuleEdit_71", BOS_CTBOTP_PLUGIN));
        }
        writeMetadataLog(rules, MetaLogType.BotpSave.getValue(), isNeedInit, remarkBuilder.toString());
    }

    /**
     * Deletions write only the application log, with no metadata log.
     */
    private void writeDeleteLog(List<CtConvertRuleMetadata> rules) {
        String opName = ResManager.loadKDString("删除", "CtConvertRuleEdit_62", BOS_CTBOTP_PLUGIN);
        writeLog(rules, opName);
    }

    /**
     * Writes one application log entry per rule in a single batch. The bill display names and the
     * app come from the first rule only, so the list must not be empty. The app id is a single
     * space when the source app number is empty or cannot be resolved; a KDException from the
     * lookup is logged and ignored.
     */
    private void writeLog(List<CtConvertRuleMetadata> rules, String opName) {
        ILogService logService = ServiceFactory.getService(ILogService.class);

        List<AppLogInfo> appLogInfoList = new ArrayList<>(10);
        CtGetRuleHelper getRuleHelper = this.getGetRuleHelper();

        MainEntityTypeDto srcMainTypeDto = getRuleHelper.getMainEntityTypeFromCache(rules.get(0).getRuleElement().getSourceTenant(),
                rules.get(0).getRuleElement().getSourceDataCenter(), rules.get(0).getRuleElement().getSourceEntityNumber(), false);
        MainEntityTypeDto targetMainTypeDto = getRuleHelper.getMainEntityTypeFromCache(rules.get(0).getRuleElement().getTargetTenant(),
                rules.get(0).getRuleElement().getTargetDataCenter(), rules.get(0).getRuleElement().getTargetEntityNumber(), true);
        for (CtConvertRuleMetadata ruleMetadata : rules) {
            AppLogInfo logInfo = new AppLogInfo();

            logInfo.setUserID(RequestContext.get().getCurrUserId());

            String appNumber = srcMainTypeDto == null ? "" : srcMainTypeDto.getBizAppNumber();
            String appId = " ";
            if (StringUtils.isNotEmpty(appNumber)) {
                try {
                    AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
                    if (null != appInfo) {
                        appId = appInfo.getId();
                    }
                } catch (KDException e) {
                    log.error(e);
                }
            }

            logInfo.setBizAppID(appId);
            logInfo.setBizObjID("botp_crlist");
            logInfo.setOrgID(RequestContext.get().getOrgId());
            logInfo.setOpTime(TimeServiceHelper.now());
            logInfo.setClientType(RequestContext.get().getClient());
            logInfo.setClientIP(RequestContext.get().getLoginIP());

            logInfo.setOpName(opName);
            // The description names the source and target bill, the rule name with its id in
            // brackets, and the operation.
            String msg = String.format(ResManager.loadKDString("%1$s -> %2$s：%3$s(%4$s)，%5$s成功", "CtConvertRuleEdit_80", BOS_CTBOTP_PLUGIN)
                    , srcMainTypeDto == null ? "" : srcMainTypeDto.getDisplayName(),
                    targetMainTypeDto == null ? "" : targetMainTypeDto.getDisplayName(),
                    ruleMetadata.getRuleElement().getName().toString(), ruleMetadata.getId(), opName);

            logInfo.setOpDescription(msg);
            appLogInfoList.add(logInfo);
        }

        logService.addBatchLog(appLogInfoList);
    }

    /**
     * Writes a metadata log per rule, with ids allocated in one batch of the list size. For a
     * modified rule whose id has no metadata log yet, an init log holding the pre-save XML from
     * beforeModifyRuleMap is written first, so the history starts from the stored version. Each
     * rule's logged XML comes from the cached tree, which doSaveAll has not yet rebuilt at this
     * point.
     */
    private void writeMetadataLog(List<CtConvertRuleMetadata> rules, int metaLogType, boolean isNeedInit, String remark) {
        MetadataLogService logService = ServiceFactory.getService(MetadataLogService.class);
        long[] globalLongIds = new long[0];
        if (!rules.isEmpty()) {
            globalLongIds = DB.genGlobalLongIds(rules.size());
        }

        for (int i = 0; i < rules.size(); i++) {
            CtConvertRuleMetadata rule = rules.get(i);
            long logId = globalLongIds[i];
            String metaId = rule.getId();
            String metaNumber = rule.getRuleElement().getSourceEntityNumber() + "-" + rule.getRuleElement().getTargetEntityNumber();
            // 是否需要Init日志
            if (isNeedInit && CollectionUtils.isEmpty(logService.queryMetaIds(Stream.of(metaId).collect(Collectors.toList())))) {
                CtConvertRuleTemplate template = new CtConvertRuleTemplate();
                String sourceXmlData = template.buildDiffXml(beforeModifyRuleMap.get(rule.getId()), null, false);
                long initLogId = DB.genGlobalLongId();
                logService.addBotpMetaLog(metaId, metaNumber, sourceXmlData, MetaLogType.BotpInit.getValue(), initLogId, rule.getBizappId(), remark);
            }
            String remarkDesc = remark;
            // Added rules get a suffix by dev type: "1" inherit, "2" extend, anything else new.
            if (!isNeedInit) {
                String remarkSuffix = ResManager.loadKDString("_新增", "CtConvertRuleEdit_67", BOS_CTBOTP_PLUGIN);
                if ("1".equals(rule.getDevType())) {
                    remarkSuffix = ResManager.loadKDString("_继承", "CtConvertRuleEdit_61", BOS_CTBOTP_PLUGIN);
                } else if ("2".equals(rule.getDevType())) {
                    remarkSuffix = ResManager.loadKDString("_扩展", "CtConvertRuleEdit_69", BOS_CTBOTP_PLUGIN);
                }
                remarkDesc = remark + remarkSuffix;
            }
            logService.addBotpMetaLog(metaId, metaNumber, this.getRuleXml(rule.getId()), metaLogType, logId, rule.getBizappId(), remarkDesc);
        }
    }

    /**
     * Returns the rule's full XML, without a parent diff, or an empty string when the id is not in
     * the cached tree.
     */
    private String getRuleXml(String ruleId) {
        CtRuleTreeNode rootRuleNode = CtRuleCacheHelper.getRootRuleNode(this);
        CtRuleTreeNode currNode = rootRuleNode.searchRule(ruleId);
        String xml = "";
        if (currNode != null) {
            CtConvertRuleTemplate template = new CtConvertRuleTemplate();
            CtConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
            xml = template.buildDiffXml(currRule, null, false);
        }

        return xml;
    }

    private String getMultiLNoOperationPermission(){
        return ResManager.loadKDString("没有操作权限!", "CtConvertRuleEdit_74", BOS_CTBOTP_PLUGIN);
    }

    /**
     * Adds a field-mapping check point under parentPoint and runs itemCheck on every field map
     * item of the rule.
     */
    public void check(CtConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult){
        CheckPoint checkPoint = new CheckPoint(parentPoint, ResManager.loadKDString("字段映射", "CtFieldMapPolicy_0", BOS_CTBOTP_PLUGIN));

        for (CtFieldMapItem item: rule.getCtFieldMapPolicy().getCtFieldMapItems()){
            this.itemCheck(rule, item, checkPoint, checkResult);
        }
    }

    /**
     * Items without a target field key are skipped.
     */
    public void itemCheck(CtConvertRuleElement rule, CtFieldMapItem item, CheckPoint parentPoint, CheckResult checkResult){
        if (StringUtils.isBlank(item.getTargetFieldKey())){
            return;
        }
    }

    private void addErrorMessage(CheckPoint checkPoint, CheckResult checkResult, String errMessage){
            checkResult.addErrorMessage(checkPoint, errMessage);
    }

    // 同步转换规则
    private void syncConvertRule(String sourceTenant, String sourceAccountId, String targetTenant, String targetAccountId, CtRuleTreeNode rootRuleNode) {
        // 插入数据
        Set<Long> verIds = this.addSyncRuleRecord(rootRuleNode);
        // 下游推送转换规则
        SyncRuleResult result = this.syncTargetConvertRule(targetTenant, targetAccountId, rootRuleNode, new HashSet<>(verIds));
        // 上游推送转换规则
        if (result.isSuccess()) {
            // The source push runs only when the target push reports success. The target call
            // received a copy of verIds, so the source call starts again from the full set of
            // version ids.
            this.syncSourceConvertRule(sourceTenant, sourceAccountId, rootRuleNode, verIds);
        }
    }

    /**
     * Posts the whole rule tree as JSON to the source tenant's sync API and reads the "data" part
     * of the reply as a SyncRuleResult. Version ids the reply lists are marked "S" in sourcestatus
     * and the rest "F". On any exception, the ids still in verIds are marked "F" and a
     * KDBizException is thrown. verIds is reduced in place.
     */
    private void syncSourceConvertRule(String sourceTenant, String sourceAccountId, CtRuleTreeNode ctRuleTreeNode,
                                       Set<Long> verIds) {
        try {
            String result = CtBotpApiUtils.post(sourceTenant, sourceAccountId, CtApiUrlEnum.SYNCRULE, SerializationUtils.toJsonString(ctRuleTreeNode));
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            String json = SerializationUtils.toJsonString(openApiResult.get("data"));
            SyncRuleResult syncResult = SerializationUtils.fromJsonString(json, SyncRuleResult.class);
            if (syncResult.isSuccess()) {
                Set<Long> syncedVerIds = syncResult.getVerIds();
                verIds.removeAll(syncedVerIds);
                this.updateSyncLogStatus(syncedVerIds, "S", "sourcestatus");
            }
            if (verIds.size() > 0) {
                // 失败
                this.updateSyncLogStatus(verIds, "F", "sourcestatus");
            }
        } catch (Exception e) {
            if (verIds.size() > 0) {
                // 失败
                this.updateSyncLogStatus(verIds, "F", "sourcestatus");
            }

            throw new KDBizException(ResManager.loadKDString("同步上游转换规则失败。", "CtConvertRuleEdit_14", "bos-ctbotp-formplugin"));
        }
    }

    /**
     * Works like the source push, but for the target tenant and targetstatus. It returns the
     * parsed result so that syncConvertRule can decide whether to push to the source.
     */
    private SyncRuleResult syncTargetConvertRule(String targetTenant, String targetAccountId, CtRuleTreeNode ctRuleTreeNode,
                                                 Set<Long> verIds) {
        try {
            String result = CtBotpApiUtils.post(targetTenant, targetAccountId, CtApiUrlEnum.SYNCRULE, SerializationUtils.toJsonString(ctRuleTreeNode)
            );
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            String json = SerializationUtils.toJsonString(openApiResult.get("data"));
            SyncRuleResult syncResult = SerializationUtils.fromJsonString(json, SyncRuleResult.class);
            if (syncResult.isSuccess()) {
                Set<Long> syncedVerIds = syncResult.getVerIds();
                verIds.removeAll(syncedVerIds);
                this.updateSyncLogStatus(syncedVerIds, "S", "targetstatus");
            }
            if (verIds.size() > 0) {
                // 失败
                this.updateSyncLogStatus(verIds, "F", "targetstatus");
            }
            return syncResult;
        } catch (Exception e) {
            if (verIds.size() > 0) {
                // 失败
                this.updateSyncLogStatus(verIds, "F", "targetstatus");
            }

            throw new KDBizException(ResManager.loadKDString("同步下游系统转换规则失败。", "CtConvertRuleEdit_18", "bos-ctbotp-formplugin"));
        }
    }

    /**
     * Returns true only when the response has status true and errorCode "0". A blank response, any
     * other reply or a failed call is logged and returns false.
     */
    private boolean deleteConvertRules(String tenant, String accountId, List<String> ruleIds) {
        boolean deleted = false;
        try {
            DeleteRuleDto deleteRuleDto = new DeleteRuleDto();
            deleteRuleDto.setDelRuleIds(ruleIds);
            String result = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.DELETERULES,
                    SerializationUtils.toJsonString(deleteRuleDto));
            if (!StringUtils.isNotBlank(result)) {
                log.error("result is blank");
                throw new KDBizException(String.format(ResManager.loadKDString("删除租户%s系统转换规则失败。", "CtConvertRuleEdit_58", "bos-ctbotp-formplugin"), tenant + ":" + accountId));
            }
            // A missing "status" or "errorCode" key raises NullPointerException, which the catch
            // below turns into false like any other failure.
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            // status为true和errorCode=0标识删除成功
            if (!Boolean.parseBoolean(openApiResult.get("status").toString())
                    || !openApiResult.get("errorCode").equals("0")) {
                log.info(result);
                throw new KDBizException(String.format(ResManager.loadKDString("删除租户%s系统转换规则失败。", "CtConvertRuleEdit_58", "bos-ctbotp-formplugin"), tenant + ":" + accountId));
            } else {
                log.info("success deleted ruleids:" + SerializationUtils.toJsonString(ruleIds));
                deleted = true;
            }
        } catch (Exception e) {
            // A failed call returns false, so the caller's loop tries again.
            log.error(e);
        }

        return deleted;
    }

    // 添加转换规则同步日志
    private Set<Long> addSyncRuleRecord(CtRuleTreeNode rootRuleNode) {
        // Writes one sync log row per rule and returns all the row ids. A rule with dev type "2"
        // is keyed by its extension version id, any other rule by its current version id, and
        // rules sharing a version id collapse into one row. Rows already stored only get
        // updatetime and modifier refreshed; new rows are saved with both statuses "A" and the
        // serialized rule.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(CT_BOTP_CONVERTRULE_SYNCLOG);
        // The narrowed entity type loads and updates only id, updatetime and modifier, so
        // refreshing an existing row leaves its statuses and content alone.
        MainEntityType subEntityType = mainEntityType.getSubEntityType(Arrays.asList("id", "updatetime", "modifier"));
        List<CtRuleTreeNode> ruleNodes = rootRuleNode.mergeAllChildren();
        Set<Long> verIds = new HashSet<>(ruleNodes.size());
        DcJsonSerializer convertRuleSerializer = CtConvertRuleEdit.getCtConvertRuleSerializer();
        // 新增的数据
        Map<Long, DynamicObject> convertRuleSyncLogs = new HashMap<>(ruleNodes.size());

        for (CtRuleTreeNode ruleNode : ruleNodes) {
                CtConvertRuleMetadata ruleMeta = ruleNode.deserialize(rootRuleNode);
                // 构造转换规则同步日志数据
                DynamicObject syncLog = new DynamicObject(mainEntityType);
                if (ruleMeta.getDevType().equals("2")){
                    mainEntityType.getPrimaryKey().setValueFast(syncLog, ruleMeta.getRuleElement().getExtVerId());
                }else {
                    mainEntityType.getPrimaryKey().setValueFast(syncLog, ruleMeta.getRuleElement().getCurrentVerId());
                }
                syncLog.set("sourcetenant", ruleMeta.getRuleElement().getSourceTenant());
                syncLog.set("sourcedatacenter", ruleMeta.getRuleElement().getSourceDataCenter());
                syncLog.set("sourcenumber", ruleMeta.getRuleElement().getSourceEntityNumber());
                syncLog.set("targettenant", ruleMeta.getRuleElement().getTargetTenant());
                syncLog.set("targetdatacenter", ruleMeta.getRuleElement().getTargetDataCenter());
                syncLog.set("targetnumber", ruleMeta.getRuleElement().getTargetEntityNumber());
                syncLog.set("sourcestatus", 'A');
                syncLog.set("targetstatus", 'A');
                syncLog.set("ruleid", ruleMeta.getRuleElement().getId());
                syncLog.set("synccontent_tag", convertRuleSerializer.serializeToString(ruleMeta, null));
                syncLog.set("createtime", new Date());
                syncLog.set("creater", RequestContext.get().getCurrUserId());

                convertRuleSyncLogs.put((Long)syncLog.getPkValue(), syncLog);
        }
        // The ids are copied before existing rows are removed from the map, so the result covers
        // both refreshed and new rows.
        verIds.addAll(convertRuleSyncLogs.keySet());
        Map<Object, DynamicObject> existMap =
                BusinessDataServiceHelper.loadFromCache(subEntityType, new QFilter[] {new QFilter("id", "in", convertRuleSyncLogs.keySet())});
        if (existMap != null && !existMap.isEmpty()) {
            // 更新修改时间和修改人
            DynamicObject[] oldExists = existMap.values().toArray(new DynamicObject[0]);
            for (DynamicObject oldExist : oldExists) {
                oldExist.set("updatetime", new Date());
                oldExist.set("modifier", RequestContext.get().getCurrUserId());
                convertRuleSyncLogs.remove((Long)oldExist.getPkValue());
            }

            SaveServiceHelper.update(oldExists);
        }

        SaveServiceHelper.save(convertRuleSyncLogs.values().toArray(new DynamicObject[0]));
        return verIds;
    }

    // 更新转换规则同步日志状态
    private void updateSyncLogStatus(Set<Long> ids, String status, String statusField) {
        // Sets statusField to status on the given log rows, except rows already at "S", which keep
        // it. Example: rows at "A" and "S" given status "F" end as "F" and "S". Only id, the
        // status field, updatetime and modifier are loaded and written.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(CT_BOTP_CONVERTRULE_SYNCLOG);
        MainEntityType subEntityType = mainEntityType
                .getSubEntityType(Arrays.asList("id", statusField, "updatetime", "modifier"));
        // 更新的数据
        Map<Object, DynamicObject> existMap = BusinessDataServiceHelper.loadFromCache(subEntityType,
                new QFilter[] {new QFilter("id", "in", ids)});
        if (existMap != null && !existMap.isEmpty()) {
            DynamicObject[] oldExists = existMap.values().toArray(new DynamicObject[0]);
            for (DynamicObject oldExist : oldExists) {
                if (!oldExist.getString(statusField).equals("S")) {
                    oldExist.set("updatetime", new Date());
                    oldExist.set(statusField, status);
                    oldExist.set("modifier", RequestContext.get().getCurrUserId());
                }
            }

            SaveServiceHelper.update(oldExists);
        }
    }

    /**
     * 获取转换规则序列化对象
     *
     * @return CtConvertRuleElement序列化对象
     */
    private static DcJsonSerializer getCtConvertRuleSerializer() {
        // Serializer for rule metadata that writes localized strings with all their locale values,
        // used for the sync log content.
        CtConvertRuleElementDcBinder binder = new CtConvertRuleElementDcBinder();
        DcJsonSerializer serializer = new DcJsonSerializer(binder);
        serializer.setIsLocaleValueFull(true);
        return serializer;
    }


    /**
     * 单据体行点击
     *
     * @param evt {@link RowClickEvent}
     * @see EntryGrid#addRowClickListener(RowClickEventListener)
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        // Clears the mirrorlinkentity flag on every row of the mirror link grid, whichever row was
        // clicked, then refreshes the view.
        DynamicObjectCollection rows = this.getModel().getEntryEntity("mirrorlinkpolicy");
        for (DynamicObject row : rows) {
            row.set("mirrorlinkentity", false);
        }

        getView().updateView();
    }
}
