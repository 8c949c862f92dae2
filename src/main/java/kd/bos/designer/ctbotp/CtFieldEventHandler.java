/*
 * Routes events from a conversion-rule designer form to handlers that read and write the form
 * model: property changes, control clicks, toolbar items, grid hyperlinks and the close callbacks
 * of the modal forms it opens. Most editing works in two steps. A click handler opens a modal form
 * whose CloseCallBack carries a key, and closedCallBack dispatches on that same key to store the
 * returned JSON and its readable description in the header or in the current row of an entry.
 * Source and target tenant, data center and entity number are read through CtRuleCacheHelper.
 * Field trees and target property info are fetched remotely through CtBotpApiUtils. The owning
 * plugin must implement HyperLinkClickListener, and it must call addClickListeners and
 * addHyperLinkClickListener before clicks can reach this class.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.ListDcxmlBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.property.ComboItemsEditPlugin;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.CtFieldConvertType;
import kd.bos.entity.ctbotp.CtGroupByMode;
import kd.bos.entity.ctbotp.apiparam.TreeNodeParam;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.ctbotp.dto.TargetFieldPropInfo;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;

/**
 * 目标字段事件处理辅助类
 */
public class CtFieldEventHandler {

    private static final String BOS_DESIGNER_PLUGIN = "bos-botp-formplugin";

    /**
     * Form whose model every handler reads and writes; also used to open modal forms and to send
     * client actions.
     */
    private IFormView view;

    /**
     * Owning form plugin; it receives every CloseCallBack created here, registers click listeners,
     * supplies the page cache, and is passed to the cache and policy helpers.
     */
    private AbstractFormPlugin plugin;

    /**
     * Helper built once in the constructor with the same view and plugin; used for main entity
     * type lookups, cache clearing, field captions and the set of source link entities.
     */
    private CtGetRuleHelper getRuleHelper;



    /**
     * Builds the rule getter from the same view and plugin, so both work on one form and one page
     * cache.
     */
    public CtFieldEventHandler(IFormView view, AbstractFormPlugin plugin) {
        this.view = view;
        this.plugin = plugin;
        getRuleHelper = new CtGetRuleHelper(view, plugin);
    }
    
	private IFormView getView() {
		return view;
	}

	private IDataModel getModel() {
		return view.getModel();
	}


    /**
     * Registers the controls whose clicks Click dispatches on; the six g_ button keys are handled
     * by groupByClick.
     */
    public void addClickListeners() {

    	plugin.addClickListeners("frunconditiondesc"); 
    	plugin.addClickListeners("filterexprdesc");
        plugin.addClickListeners("fsourcefieldname","ffieldformuladesc");

    	String[] btnNames = new String[]{"g_billadd", "g_billdel", "g_entryadd", "g_entrydel", 
    			"g_subentryadd", "g_subentrydel"};
        plugin.addClickListeners(btnNames);
    }

    /**
     * The plugin is cast to HyperLinkClickListener, so it must implement that interface; links
     * clicked in the fieldmappolicy grid return through hyperLinkClick.
     */
    public void addHyperLinkClickListener() {
    	EntryGrid fieldMapGrid = this.getView().getControl("fieldmappolicy");
    	fieldMapGrid.addHyperClickListener((HyperLinkClickListener)this.plugin);
    
    }

    /**
     * Dispatches on the changed property name. Some keys are compared ignoring case and others
     * exactly, so a change to the key spelling must keep the same comparison.
     */
    public void propertyChanged(PropertyChangedArgs e) {

		String key = e.getProperty().getName();
		// A new setter helper is built for each event; it shares no state with getRuleHelper
		// beyond the view and plugin.
		CtSetRuleHelper setRuleHelper = new CtSetRuleHelper(this.getView(), plugin);
        if ("ftargetentrykey".equalsIgnoreCase(key)) {
        	// The final true flag selects the target side of the cache, matching the target/true
        	// and source/false pairing used in the mirror-sync branch below.
        	MainEntityTypeDto targetMainTypeDto = getRuleHelper.getMainEntityTypeFromCache(CtRuleCacheHelper.getTargetTenant(this.view),
        			CtRuleCacheHelper.getTargetDataCenter(this.view), CtRuleCacheHelper.getTargetEntityNumber(this.view), true); 
        	String targetEntryKey = (String)this.getModel().getValue("ftargetentrykey");
        	String tgtEntityKeys = "";
        	List<ComboItem> comboItems = targetMainTypeDto.getComboItems();
        	// Finds the combo item whose value equals the chosen entry key and takes its id as the
        	// link entity keys. The loop does not break, so the last match wins; with no match the
        	// keys stay an empty string.
        	for(ComboItem comboItem: comboItems) {
        		if(comboItem.getValue().equals(targetEntryKey)){
        			tgtEntityKeys = comboItem.getId();
        		}
        	}
            // The link entity keys are stored before changeTgtLinkEntity runs, and the sub-entry
            // choice is reset afterwards because it was picked under the previous main entry.
            this.getModel().setValue("ftargetlkentitykeys", tgtEntityKeys);
            setRuleHelper.changeTgtLinkEntity(CtRuleCacheHelper.getTargetTenant(this.getView()),
            		CtRuleCacheHelper.getTargetDataCenter(this.getView()),
            		CtRuleCacheHelper.getTargetEntityNumber(this.getView()), targetEntryKey, false);
            this.getModel().setValue("ftargetsubentrykey", "");
        } else if ("fsourceentrykey".equalsIgnoreCase(key)) {
        	MainEntityTypeDto srcMainTypeDto = getRuleHelper.getMainEntityTypeFromCache(CtRuleCacheHelper.getSourceTenant(this.view),
        			CtRuleCacheHelper.getSourceDataCenter(this.view), CtRuleCacheHelper.getSourceEntityNumber(this.view), false); 
        	String sourceEntryKey = (String)this.getModel().getValue("fsourceentrykey");
        	String srcEntityKeys = "";
        	List<ComboItem> comboItems = srcMainTypeDto.getComboItems();
        	for(ComboItem comboItem: comboItems) {
        		if(comboItem.getValue().equals(sourceEntryKey)){
        			srcEntityKeys = comboItem.getId();
        		}
        	}
            // Same lookup as the target branch but on the source side (flag false); the source
            // sub-entry is then reset and the cached source bill tree is dropped.
            this.getModel().setValue("fsourcelkentitykeys", srcEntityKeys);
            setRuleHelper.changeSrcLinkEntity(CtRuleCacheHelper.getSourceTenant(this.getView()),
            		CtRuleCacheHelper.getSourceDataCenter(this.getView()),
            		CtRuleCacheHelper.getSourceEntityNumber(this.getView()), sourceEntryKey, false);

            this.getModel().setValue("fsourcesubentrykey", "");
            //修改源主表，则源单据树清空
            this.plugin.getPageCache().remove("SourceBillTreeNode");
        } else if ("fconverttype".equalsIgnoreCase(key)) {
            // Every changed row is reset on its own, so a batch change over several rows clears
            // each of them.
            ChangeData[] changeDatas = e.getChangeSet();
            for (ChangeData changeData : changeDatas) {
                convertTypeChanged(changeData.getRowIndex());
            }
        } else if (StringUtils.isNotBlank(key) && key.startsWith("g_")) {
            groupByChanged(key);
        } else if ("frunconditiondesc".equalsIgnoreCase(key)) {
        	// When the description shown in the cell is cleared, doClearFieldValue nulls the value
        	// stored behind it on the same rows, so the stored value and its description stay in
        	// step.
        	doClearFieldValue("fruncondition", e.getChangeSet());
        } else if ("fsourcefieldname".equals(key)) {
        	doClearFieldValue("fsourcefield", e.getChangeSet());
        } else if ("ffieldformuladesc".equals(key)) {
        	doClearFieldValue("ffieldformula", e.getChangeSet());
        } else if ("synctype".equals(key)) {
			// Runs only when the rule has an id. The cached rule element takes the first change's
			// new value as a string, and the field mapping policy is rebuilt from it.
			String ruleId = (String) this.getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
		    	CtConvertRuleMetadata rule = CtRuleCacheHelper.getRule(plugin, ruleId);
		    	CtConvertRuleElement convertRuleElement = rule.getRuleElement();
		    	convertRuleElement.setSyncType(String.valueOf(e.getChangeSet()[0].getNewValue() ));
		    	//设置字段映射策略
		    	setRuleHelper.setFieldMapPolicy(rule.getRuleElement());
			}
        } else if ("fmirrorsync".equals(key)) {
			// The new mirror flag is put on the cached rule element first. Base info is then
			// refreshed, and the cached source (false) and target (true) main entity types are
			// cleared and fetched again with the updated element. Only after that are the link
			// entry and field mapping policies rebuilt, in that order.
			String ruleId = (String) this.getModel().getValue("fid");
			if (StringUtils.isNotBlank(ruleId)) {
		    	CtConvertRuleMetadata rule = CtRuleCacheHelper.getRule(plugin, ruleId);
		    	CtConvertRuleElement convertRuleElement = rule.getRuleElement();
		    	convertRuleElement.setMirrorSync((Boolean)(e.getChangeSet()[0].getNewValue()));
		    	setRuleHelper.setBaseInfo(convertRuleElement);
		    	getRuleHelper.clearManEntityTypeCache(convertRuleElement.getSourceTenant(),
		    			convertRuleElement.getSourceDataCenter(), convertRuleElement.getSourceEntityNumber(), false);
		    	getRuleHelper.clearManEntityTypeCache(convertRuleElement.getTargetTenant(),
		    			convertRuleElement.getTargetDataCenter(), convertRuleElement.getTargetEntityNumber(), true);
		    	getRuleHelper.getMainEntityType(convertRuleElement.getSourceTenant(),
		    			convertRuleElement.getSourceDataCenter(), convertRuleElement.getSourceEntityNumber(), false, convertRuleElement);
		    	getRuleHelper.getMainEntityType(convertRuleElement.getTargetTenant(),
		    			convertRuleElement.getTargetDataCenter(), convertRuleElement.getTargetEntityNumber(), true, convertRuleElement);
                setRuleHelper.setLinkEntryPolicy(convertRuleElement, true);
                setRuleHelper.setFieldMapPolicy(convertRuleElement);
			}
        } else if ("filterexprdesc".equalsIgnoreCase(key)) {
        	// Clearing the advanced filter text clears both its JSON and its description on each
        	// row whose new value is blank.
        	doClearFieldValue("advfilterjson", e.getChangeSet());
        	doClearFieldValue("advfilterdesc", e.getChangeSet());
        }
    }

    /**
     * Dispatches a click by control key. Each branch that opens a modal form passes the same key
     * as its CloseCallBack key, and closedCallBack dispatches on that key when the form closes.
     */
    public void Click(String sourceFldKey) {

        if ("frunconditiondesc".equals(sourceFldKey)) {
        	String conditionJson = (String)this.getModel().getValue("fruncondition");
        	String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
            // The run condition may only use the source bill itself. The tree is requested for a
            // set holding only the source entity number, and onlyHeadFields is fixed to true.
            HashSet<String> selectEntitys = new HashSet<>();
            selectEntitys.add(CtRuleCacheHelper.getSourceEntityNumber(this.view));
            String fldNodes = getSourceBillTreeNode(SerializationUtils.toJsonString(selectEntitys));
            boolean onlyHeadFields = true;
        	showConditionForm(conditionJson, srcEntityNumber, onlyHeadFields, fldNodes, sourceFldKey);
        } else if ("fsourcefieldname".equals(sourceFldKey)) {
            doClickSourceField();
        } else if ("ffieldformuladesc".equals(sourceFldKey)) {
        	doClickFieldFormula();
        } else if (StringUtils.isNotBlank(sourceFldKey) && sourceFldKey.startsWith("g_")) {
            groupByClick(sourceFldKey);
        } else if ("filterexprdesc".equals(sourceFldKey)) {
        	// Works on the current adv_filter row. onlyHeadFields is true when the chosen source
        	// link entry equals the source entity number; for example, with entity "bill" and
        	// entry key "bill" it is true, and with entry "billentry" it is false. No tree nodes
        	// are passed.
        	int row = this.getModel().getEntryCurrentRowIndex("adv_filter");
        	String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
        	String runConditionJson = (String)this.getModel().getValue("advfilterjson", row);
        	String sourceLinkEntry = (String)this.getModel().getValue("fsourceentrykey");
        	boolean onlyHeadFields = sourceLinkEntry.equals(srcEntityNumber);
        	showFilterAdvConditionForm(runConditionJson, srcEntityNumber, onlyHeadFields, "", sourceFldKey);
        }
    }

    /**
     * Toolbar items open plug-in forms through CtPlugPolicyHelper; closedCallBack handles the same
     * three item keys when those forms return.
     */
    public void itemClick(ItemClickEvent e) {
        String itemKey = e.getItemKey();
		if (itemKey.equalsIgnoreCase("btnaddplug")) {
            CtPlugPolicyHelper.showAddPlugForm(view, plugin);
        } else if (itemKey.equalsIgnoreCase("btnaddjsplug")) {
            CtPlugPolicyHelper.showAddJSPlugForm(view, plugin);
        } else if (itemKey.equalsIgnoreCase("btnmodifyplug")) {
            CtPlugPolicyHelper.showModifyPlugForm(view, plugin);
        } 
    }

	/**
	 * Only the fclearsourcefield link column acts; it clears the source field of the clicked row
	 * through a new setter helper.
	 */
	public void hyperLinkClick(HyperLinkClickEvent e) {
        String fieldKey =  e.getFieldName();
        int row = e.getRowIndex();
        if("fclearsourcefield".equalsIgnoreCase(fieldKey)) {
			CtSetRuleHelper setRuleHelper = new CtSetRuleHelper(this.view, plugin);
			setRuleHelper.clearSourceField(row);
        }
    }
	
    /**
     * Handles the values returned by the modal forms, keyed by the callback key set when each form
     * was opened.
     */
    public void closedCallBack(String sourceFldKey, Object returnData) {

        if ("frunconditiondesc".equals(sourceFldKey)) {
            receiveCondition((String)returnData, "", "fruncondition", "frunconditiondesc");
        } else if ("fsourcefieldname".equals(sourceFldKey)) {
            String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
        	receiveSelectField(srcEntityNumber, (String)returnData, "fieldmappolicy", "fsourcefield", "fsourcefieldname");
        } else if ("ffieldformuladesc".equals(sourceFldKey)) {
        	// The F7 basedata list returns a ListSelectedRowCollection; the formula, condition and
        	// combo forms return a String, which is then routed by the row's convert type.
        	if (returnData instanceof ListSelectedRowCollection) {
        		doReceiceFieldConstant((ListSelectedRowCollection)returnData);
        	} else {
        		doReceiveFieldFormula((String)returnData);
        	}
        } else if (StringUtils.isNotBlank(sourceFldKey) && sourceFldKey.startsWith("groupby_")) {
            // Keys built by groupByClick as "groupby_" plus an entry grid key; groupAddRow strips
            // the prefix.
            groupAddRow(sourceFldKey, returnData);
        } else if ("btnaddplug".equalsIgnoreCase(sourceFldKey) ) {
            CtPlugPolicyHelper.receiveNewPlug(view, plugin, returnData);
		} else if ("btnaddjsplug".equalsIgnoreCase(sourceFldKey) ) {
			CtPlugPolicyHelper.receiveNewJSPlug(view, plugin, returnData);
		} else if ("btnmodifyplug".equalsIgnoreCase(sourceFldKey) ) {
			CtPlugPolicyHelper.receiveModifyPlug(view, plugin, returnData);
		} else if ("filterexprdesc".equalsIgnoreCase(sourceFldKey)) {
            receiveFilterCondition((String)returnData, "adv_filter", "advfilterjson", "filterexprdesc");
        }
    }
    
    /**
     * Sets the target field to null only on changed rows whose new value is blank; rows with a
     * non-blank new value keep their stored value.
     */
    private void doClearFieldValue(String key, ChangeData[] changeDatas) {
        for(ChangeData changeData:changeDatas) { 
        	if(StringUtils.isBlank(changeData.getNewValue())) {
        		this.getModel().setValue(key, null, changeData.getRowIndex());
        	}
        }
    }

    /**
     * Opens the source field picker for the current fieldmappolicy row, and only when that row's
     * convert type is SourceField. The convert type is parsed with Integer.parseInt, so the row
     * must hold a numeric string there.
     */
    private void doClickSourceField() {
    	String tgtEntityNumber = CtRuleCacheHelper.getTargetEntityNumber(this.view);
    	String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
        String srcTenant = CtRuleCacheHelper.getSourceTenant(this.view);
        String srcAccountId = CtRuleCacheHelper.getSourceDataCenter(this.view);
        String tgtTenant = CtRuleCacheHelper.getTargetTenant(this.view);
        String tgtAccountId = CtRuleCacheHelper.getTargetDataCenter(this.view);
        String entityKey = "fieldmappolicy";
        String targetFieldKey = "ftargetfield";
        String convertTypeFieldKey = "fconverttype";
        String sourceCtlKey = "fsourcefieldname";
    	int row = this.getModel().getEntryCurrentRowIndex(entityKey);
        String convertType = (String)this.getModel().getValue(convertTypeFieldKey, row);
        if (CtFieldConvertType.SourceField.getValue() != Integer.parseInt(convertType)) {
        	return;
        }
        String targetFieldValue = (String)this.getModel().getValue(targetFieldKey, row);
        // The request carries source and target entity numbers and the target field. Property
        // class and entity numbers are added only when findProperty returns info; otherwise they
        // stay unset.
        TreeNodeParam param = new TreeNodeParam();
        param.setSourceEntityNumber(srcEntityNumber);
        param.setTargetEntityNumber(tgtEntityNumber);
        param.setTargetFieldValue(targetFieldValue);
        TargetFieldPropInfo targetPropInfo = findProperty(tgtTenant, tgtAccountId, tgtEntityNumber, targetFieldValue);
        if (targetPropInfo != null) {
        	param.setTargetProperty(targetPropInfo.getTargetProperty());
        	param.setEntityNumbers(targetPropInfo.getEntityNumbers());
        }
        // No form is opened when the remote call yields no tree.
        TreeNode treeNode = getSourceTreeNode(srcTenant, srcAccountId, param);
        if (treeNode == null) {
        	return;
        }
        showSelectFieldForm(treeNode, sourceCtlKey);
    }

    /**
     * The tree is sent to the picker as JSON under "treenodes"; sourceCtrlKey becomes the callback
     * key that closedCallBack dispatches on.
     */
    private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * A blank selection is ignored. Otherwise the caption is looked up in the source tenant and
     * data center. Both the property name and the caption are written to header fields when
     * entityKey is blank, or to the entry's current row otherwise.
     */
    private void receiveSelectField(String srcEntityNumber, String returnPropName, String entityKey, String sourceCtrlKey, String descFldKey) {
        if (StringUtils.isBlank(returnPropName)) {
            return;
        }
        String fieldCaption = getRuleHelper.getFieldCaption(CtRuleCacheHelper.getSourceTenant(this.view),
        		CtRuleCacheHelper.getSourceDataCenter(this.view), srcEntityNumber, returnPropName);
        if (StringUtils.isBlank(entityKey)) {
            this.getModel().setValue(sourceCtrlKey, returnPropName);
            this.getModel().setValue(descFldKey, fieldCaption);
        } else {
			
            int row = this.getModel().getEntryCurrentRowIndex(entityKey);
            this.getModel().setValue(sourceCtrlKey, returnPropName,row);
            this.getModel().setValue(descFldKey, fieldCaption,row);
        }
    }

    /**
     * Opens the editor that matches the current fieldmappolicy row's convert type: the formula
     * form for Formula, the value-by-condition form for ByCondition, and an F7 list or combo
     * picker for CONSTANT. Nothing opens when findProperty returns null.
     */
    private void doClickFieldFormula() {
    	String tgtEntityNumber = CtRuleCacheHelper.getTargetEntityNumber(this.view);
        String tgtTenant = CtRuleCacheHelper.getTargetTenant(this.view);
        String tgtaccountId = CtRuleCacheHelper.getTargetDataCenter(this.view);
    	String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
        CtRuleCacheHelper.getSourceTenant(this.view);
        CtRuleCacheHelper.getSourceDataCenter(this.view);
        String entityKey = "fieldmappolicy";
        String targetFld = "ftargetfield";
        String convertTypeFld = "fconverttype";
        String formulaFld = "ffieldformula";
        String formulaDescFld = "ffieldformuladesc";
        int row = this.getModel().getEntryCurrentRowIndex(entityKey);
        String targetPropName = (String)this.getModel().getValue(targetFld, row);
        TargetFieldPropInfo targetPropInfo = findProperty(tgtTenant, tgtaccountId, tgtEntityNumber, targetPropName);
        if (targetPropInfo == null) {
        	return;
        }
        IDataEntityProperty targetProperty = null;
        Class<?> type = null;
		// Creates the target property from its class name to learn its kind. If loading or
		// creating it fails, the exception is swallowed and both type and targetProperty stay
		// null. The later check still lets a null type through, so the CONSTANT branch then
		// matches no property kind and opens nothing.
		try {
	        type = Class.forName(targetPropInfo.getTargetProperty());
	        targetProperty = (IDataEntityProperty)type.newInstance();
	        if (targetProperty instanceof BasedataProp) {
	        	((BasedataProp)targetProperty).setBaseEntityId((String)this.getModel().getValue("ftbasedataentitytype", row));
	        }
		} catch (Exception e) {}
        if (!isPropertySupportFieldFormula(type)) {
        	return;
        }
        // The tree is requested with an empty selection string instead of a JSON set.
        String billNodeJson = getSourceBillTreeNode("");
        String convertType = (String)this.getModel().getValue(convertTypeFld, row);
        if (CtFieldConvertType.Formula.getValue() == Integer.parseInt(convertType)) {
            String formula = (String)this.getModel().getValue(formulaFld, row);
            // With no stored formula, an empty CRFormula serialized to JSON is passed, so the form
            // always receives parseable JSON.
            if (StringUtils.isBlank(formula)) {
            	CRFormula crFormula = new CRFormula();
            	formula = SerializationUtils.toJsonString(crFormula);
            }
            showFormulaForm(formula, srcEntityNumber, billNodeJson, formulaDescFld);
        } else if (CtFieldConvertType.ByCondition.getValue() == Integer.parseInt(convertType)) {
            String formula = (String)this.getModel().getValue(formulaFld, row);
            if (StringUtils.isBlank(formula)) {
            	CtCRValByConditions valByConditions = new CtCRValByConditions();
            	formula = SerializationUtils.toJsonString(valByConditions);
            }
            showValByConditionForm(srcEntityNumber, formula, billNodeJson, formulaDescFld, targetProperty);
        } else if(CtFieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType)) {
        	// For an item-class target, the rows are scanned for one whose target field is the
        	// item class's type property and whose formula is not empty. The last such row's
        	// formula expression is passed to showF7List in place of the property. When there is
        	// none, the property itself is passed.
        	if(targetProperty instanceof ItemClassProp) {
        		CloseCallBack closeCallBack = new CloseCallBack(this.plugin, formulaDescFld);
        		DynamicObjectCollection dynamicObjects = (DynamicObjectCollection)this.getModel().getDataEntity(true).get("fieldmappolicy");
        		CRFormula crFormula = null;
        		for(DynamicObject dynamicObject : dynamicObjects) {
        			if(!StringUtils.equals(((ItemClassProp)targetProperty).getTypePropName(), dynamicObject.get("ftargetfield").toString())) {
        				continue;
        			}
					if (StringUtils.isEmpty((String)dynamicObject.get("ffieldformula"))) {
						continue;
					}

        			crFormula = SerializationUtils.fromJsonString((String) dynamicObject.get("ffieldformula"), CRFormula.class);
        		}
        		if(crFormula != null) {
        			CtSelectBasedataValue.get().showF7List(crFormula.getExpression(), this.getView(), closeCallBack);
        		}else {
        			CtSelectBasedataValue.get().showF7List((BasedataProp)targetProperty, this.getView(), closeCallBack);
        		}
        	} else if(targetProperty instanceof BasedataProp) {
        		CloseCallBack closeCallBack = new CloseCallBack(this.plugin, formulaDescFld);
        		CtSelectBasedataValue.get().showF7List((BasedataProp)targetProperty, this.getView(), closeCallBack);
        	} else if(targetProperty instanceof ComboProp) {
        		this.showComboForm((ComboProp)targetProperty, formulaDescFld);
        	}
        }
    }

    /**
     * Only the exact AttachmentProp class is refused. A null class, or any subclass, returns true.
     */
    private boolean isPropertySupportFieldFormula(Class propertyClass) {
    	return propertyClass != AttachmentProp.class;
    }

    /**
     * Takes the first selected row only: its name becomes the readable text, and its primary key
     * value as a string becomes the expression. The serialized CRFormula goes to ffieldformula and
     * the name to ffieldformuladesc of the current fieldmappolicy row.
     */
    private void doReceiceFieldConstant(ListSelectedRowCollection returnData) {
        if( (!StringUtils.isBlank(returnData)) && returnData.size() != 0) {
            CRFormula formula = new CRFormula();
            formula.setExprTran(returnData.get(0).getName());
            formula.setExpression(((returnData.get(0).getPrimaryKeyValue()).toString()));
            String json = SerializationUtils.toJsonString(formula);
            String entityKey = "fieldmappolicy";
            String formulaFld = "ffieldformula";
            String formulaDescFld = "ffieldformuladesc";
            if (StringUtils.isBlank(entityKey)) {
                this.getModel().setValue(formulaFld, json);
                this.getModel().setValue(formulaDescFld, formula.getExprTran());
            } else {
    			int row = this.getModel().getEntryCurrentRowIndex(entityKey);
                this.getModel().setValue(formulaFld, json,row);
                this.getModel().setValue(formulaDescFld, formula.getExprTran(),row);
            }
        }
    }


	/**
	 * Parses the returned JSON by the row's convert type. Formula and CONSTANT are read as
	 * CRFormula; any other type is read as CtCRValByConditions. For example, a combo choice under
	 * CONSTANT is stored through receiveFormula.
	 */
	private void doReceiveFieldFormula(String returnData) {
        if (StringUtils.isBlank(returnData)) {
            return;
        }
        String entityKey = "fieldmappolicy";
        String convertTypeFld = "fconverttype";
        String formulaFld = "ffieldformula";
        String formulaDescFld = "ffieldformuladesc";
		int row = this.getModel().getEntryCurrentRowIndex(entityKey);
        String convertType = (String)getModel().getValue(convertTypeFld,row);
        if (CtFieldConvertType.Formula.getValue() == Integer.parseInt(convertType) ||CtFieldConvertType.CONSTANT.getValue() == Integer.parseInt(convertType)) {
            receiveFormula(returnData, entityKey, formulaFld, formulaDescFld);
        } else {
        	receiveValByCondition(returnData, entityKey, formulaFld, formulaDescFld);
        }
    }
	/**
	 * 打开下拉选择框选择界面
	 * @param comboProp
	 * @param sourceCtrlKey
	 */
    private void showComboForm(ComboProp comboProp, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ide_comboitemsselect");
        showParameter.getCustomParams().put("comboProp", this.getComboItems(comboProp));
        showParameter.setCloseCallBack(new CloseCallBack(plugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    
    /**
     * Wraps the combo items in ComboToJsonSerializer and serializes them with a binder registered
     * for ComboItemsEditPlugin.ComboJsonSerializer's entity type. It returns the map's "Items"
     * entry, or the raw item list when that key is absent.
     */
    private Object getComboItems(ComboProp comboProp) {
    	List<ValueMapItem> items = comboProp.getComboItems();
    	ComboToJsonSerializer comboJson = new ComboToJsonSerializer();
        comboJson.setItems(items);
        List<IDataEntityType> dts = new ArrayList<>();
        dts.add(OrmUtils.getDataEntityType(ComboItemsEditPlugin.ComboJsonSerializer.class));
        DcJsonSerializer serializer = new DcJsonSerializer(new ListDcxmlBinder(false, dts));
        Map<String, Object> mapCombo = serializer.serializeToMap(comboJson, null);
        return mapCombo.containsKey("Items") ? mapCombo.get("Items") : items;
    }
    
	/**
	 * Holder for combo items that getComboItems serializes. Its collection attribute tells the
	 * serializer that each element is a ValueMapItem.
	 */
	public static class ComboToJsonSerializer {
	    private List<ValueMapItem> items;
	
	    public ComboToJsonSerializer() {
	        this.items = new ArrayList<>();
	    }
	
	    @CollectionPropertyAttribute(collectionItemPropertyType = ValueMapItem.class)
	    public List<ValueMapItem> getItems() {
	        return this.items;
	    }
	
	    public void setItems(List<ValueMapItem> items) {
	        this.items = items;
	    }
	}
	

    /**
     * Sends the formula JSON, entity number, field tree and the function type XML from
     * CtRuleCacheHelper to the formula form; the result returns under sourceCtrlKey.
     */
    private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_formula");
        showParameter.getCustomParams().put("formula", formulaJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        String funcsXML = CtRuleCacheHelper.getFuncsXML(plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * The raw JSON is stored unchanged, and it is parsed only to obtain the readable description.
     * A blank result leaves both fields as they were.
     */
    private void receiveFormula(String formulaJson, String entryEntityKey, String formulaFldKey, String descFldKey) {
        if (StringUtils.isNotBlank(formulaJson)) {
        	CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
            if (StringUtils.isBlank(entryEntityKey)) {
                this.getModel().setValue(formulaFldKey, formulaJson);
                this.getModel().setValue(descFldKey, formula.getExprDesc());
            } else {
    			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(formulaFldKey, formulaJson, row);
                this.getModel().setValue(descFldKey, formula.getExprDesc(),row);
            }
        }
    }

    /**
     * Like the formula form, but also sends the source tenant and data center. A basedata target
     * also adds its base entity id; a null property skips it.
     */
    private void showValByConditionForm(String srcEntityNumber, String json, String fieldNodes, String sourceCtrlKey, IDataEntityProperty targetProperty) {
        FormShowParameter showParameter = new FormShowParameter();
        String tenantCode = CtRuleCacheHelper.getSourceTenant(this.view);
        String accountId = CtRuleCacheHelper.getSourceDataCenter(this.view);
        showParameter.setFormId("ct_botp_valbycondition");
        showParameter.getCustomParams().put("crvalbyconditions", json);
        showParameter.getCustomParams().put("entitynumber", srcEntityNumber);
        showParameter.getCustomParams().put("SourceTenant", tenantCode);
        showParameter.getCustomParams().put("SourceDataCenter", accountId);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        if(targetProperty instanceof BasedataProp) {
    		showParameter.getCustomParams().put("baseentityid",((BasedataProp)targetProperty).getBaseEntityId());
    	}
        String funcsXML = CtRuleCacheHelper.getFuncsXML(plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Stores the JSON as returned and shows its parsed description, on the header or on the
     * entry's current row; blank JSON changes nothing.
     */
    private void receiveValByCondition(String json, String entryEntityKey, String formulaFldKey, String descFldKey) {
        if (StringUtils.isNotBlank(json)) {
        	CtCRValByConditions valByConditions = SerializationUtils.fromJsonString(json, CtCRValByConditions.class);
            if (StringUtils.isBlank(entryEntityKey)) {
                this.getModel().setValue(formulaFldKey, json);
                this.getModel().setValue(descFldKey, valByConditions.getDescription());
            } else {
    			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(formulaFldKey, json, row);
                this.getModel().setValue(descFldKey, valByConditions.getDescription(),row);
            }
        }
    }

    /**
     * onlyHeadFields is sent as the string "true" or "false". Source tenant and data center are
     * added so the form can resolve fields remotely.
     */
    private void showConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields, String fieldNodes, String sourceCtrlKey) {
        String tenantCode = CtRuleCacheHelper.getSourceTenant(this.view);
        String accountId = CtRuleCacheHelper.getSourceDataCenter(this.view);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ct_botp_condition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("SourceTenant", tenantCode);
        showParameter.getCustomParams().put("SourceDataCenter", accountId);
        String funcsXML = CtRuleCacheHelper.getFuncsXML(plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }
    
    /**
     * Same parameters as showConditionForm but opens the advanced filter form; Click passes an
     * empty tree string here.
     */
    private void showFilterAdvConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields, String fieldNodes, String sourceCtrlKey) {
        String tenantCode = CtRuleCacheHelper.getSourceTenant(this.view);
        String accountId = CtRuleCacheHelper.getSourceDataCenter(this.view);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("ct_botp_filteradv");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("SourceTenant", tenantCode);
        showParameter.getCustomParams().put("SourceDataCenter", accountId);
        String funcsXML = CtRuleCacheHelper.getFuncsXML(plugin);
        showParameter.getCustomParams().put("functiontypes", funcsXML);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * Click calls this with an empty entry key, so the run condition and its description are
     * written to header fields, not to an entry row.
     */
    private void receiveCondition(String conditionJson, String entryEntityKey, String conditionFldKey, String descFldKey) {
        if (StringUtils.isNotBlank(conditionJson)) {
        	CtCRCondition condition = SerializationUtils.fromJsonString(conditionJson, CtCRCondition.class);
            if (StringUtils.isBlank(entryEntityKey)) {
                this.getModel().setValue(conditionFldKey, conditionJson);
                this.getModel().setValue(descFldKey, condition.getExprDesc());
            } else {
    			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(conditionFldKey, conditionJson, row);
                this.getModel().setValue(descFldKey, condition.getExprDesc(),row);
            }
        }
    }

    /**
     * A blank convert type is ignored. SourceField keeps the chosen source field and clears only
     * the formula columns. Any other type clears both the source field and the formula columns, so
     * no value from the previous type remains on the row.
     */
    private void convertTypeChanged(int row) {
        String convertType = (String)this.getModel().getValue("fconverttype",row);
        if (StringUtils.isBlank(convertType)) {
            return;
        }
        if (CtFieldConvertType.SourceField.getValue() == Integer.parseInt(convertType)) {
        	this.getModel().setValue("ffieldformula","",row);
            this.getModel().setValue("ffieldformuladesc", "",row);
        } else {
            this.getModel().setValue("fsourcefield", "",row);
            this.getModel().setValue("fsourcefieldname", "",row);
            this.getModel().setValue("ffieldformula","",row);
            this.getModel().setValue("ffieldformuladesc", "",row);
        }
    }

    /**
     * Enables each group's grid and its add and delete buttons only when its combo value equals
     * the GroupByField mode value as a string; any other value disables them.
     */
    public void groupByChanged(String key) {
        if ("g_billcombo".equalsIgnoreCase(key)) {
            String value = (String)this.getModel().getValue(key);
            setEnable(String.valueOf(CtGroupByMode.GroupByField.getValue()).equals(value), 
            		"g_billentry", "g_billadd", "g_billdel");
        } else if ("g_entrycombo".equalsIgnoreCase(key)) {
            String value = (String)this.getModel().getValue(key);
            setEnable(String.valueOf(CtGroupByMode.GroupByField.getValue()).equals(value),
            		"g_entry", "g_entryadd", "g_entrydel");
        } else if ("g_subentrycombo".equalsIgnoreCase(key)) {
            String value = (String)this.getModel().getValue(key);
            setEnable(String.valueOf(CtGroupByMode.GroupByField.getValue()).equals(value),
            		"g_subentry", "g_subentryadd", "g_subentrydel");
        }
    }

    /**
     * Sends a "setEnable" client action that carries the flag and control keys, with an empty
     * policy.
     */
    public void setEnable(Boolean value, String... ctlKeys) {
        Map<String, Object> enableMap = new HashMap<>();
        enableMap.put("policy", "");
        enableMap.put("enable", value);
        enableMap.put("keys", ctlKeys);

        this.getView().getService(IClientViewProxy.class).addAction("setEnable", enableMap);
    }

	/**
	 * Add buttons open the field picker over the tree of the current source link entities, with
	 * callback key "groupby_" plus the matching entry grid key. Delete buttons remove the selected
	 * rows of the grid mapped by groupByDelToEntry.
	 */
	public void groupByClick(String sourceFldKey) {

		switch (sourceFldKey) {
        case "g_billadd":
		case "g_entryadd":
        case "g_subentryadd":
            HashSet<String> selectEntitys = this.getRuleHelper.getSourceLinkEntitys();
            String billNodeJson = getSourceBillTreeNode(SerializationUtils.toJsonString(selectEntitys));
            // If the tree request fails, billNodeJson is an empty string before it is parsed.
            TreeNode srcBillNode = SerializationUtils.fromJsonString(billNodeJson, TreeNode.class);
            String gEntryKey = "";
            if ("g_billadd".equals(sourceFldKey)) {
                gEntryKey = "g_billentry";
            } else  if ("g_entryadd".equals(sourceFldKey)) {
                gEntryKey = "g_entry";
            } else if ("g_subentryadd".equals(sourceFldKey)) {
                gEntryKey = "g_subentry";
            }

            showSelectFieldForm(srcBillNode, "groupby_" + gEntryKey);
            break;
        case "g_billdel":
        case "g_entrydel":
        case "g_subentrydel":
            String key = groupByDelToEntry(sourceFldKey);
            EntryGrid grid = this.getView().getControl(key);
            // Nothing is deleted when no row is selected.
            int[] selectRows = grid.getEntryState().getSelectedRows();
            if (selectRows != null && selectRows.length > 0) {
                this.getModel().deleteEntryRows(key, selectRows);
            }
            break;
		default:
			break;
		}
	}

    /**
     * Maps a delete button key to its entry grid key, ignoring case; any other key gives an empty
     * string.
     */
    public String groupByDelToEntry(String delKey) {
        String entryKey = "";
		if ("g_billdel".equalsIgnoreCase(delKey)) {
            entryKey = "g_billentry";
        }
        if ("g_entrydel".equalsIgnoreCase(delKey)) {
            entryKey = "g_entry";
        }
        if ("g_subentrydel".equalsIgnoreCase(delKey)) {
            entryKey = "g_subentry";
        }
        return entryKey;
    }

    /**
     * The first 8 characters, "groupby_", are stripped; for example, "groupby_g_entry" gives
     * "g_entry" with fields g_entrykey and g_entryname. A non-blank selection appends one new row
     * holding the field key and its caption.
     */
    public void groupAddRow(String callBackKey, Object returnData) {
        String entryKey = callBackKey.substring(8);
        String fieldKey = "";
        String fieldName = "";
        if ("g_billentry".equals(entryKey)) {
            fieldKey = "g_billentrykey";
            fieldName = "g_billentryname";
        } else if ("g_entry".equals(entryKey)) {
            fieldKey = "g_entrykey";
            fieldName = "g_entryname";
        } else if ("g_subentry".equals(entryKey)) {
            fieldKey = "g_subentrykey";
            fieldName = "g_subentryname";
        }

        if (!StringUtils.isBlank(returnData)) {
            String srcEntityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
        	String fieldCaption = getRuleHelper.getFieldCaption(CtRuleCacheHelper.getSourceTenant(this.view),
        			CtRuleCacheHelper.getSourceDataCenter(this.view), 
        			srcEntityNumber, (String)returnData);
            int row = this.getModel().createNewEntryRow(entryKey);
            this.getModel().setValue(fieldKey, returnData, row);
            this.getModel().setValue(fieldName, fieldCaption, row);
        }
    }

    /**
     * POSTs the parameter as JSON. The response's "data" element is serialized again and read back
     * as a TreeNode.
     */
    private TreeNode getSourceTreeNode(String tenant, String accountId, TreeNodeParam treeNodeParam) {
		String result = CtBotpApiUtils.post(tenant, accountId, CtApiUrlEnum.GETSOURCETREENODE, SerializationUtils.toJsonString(treeNodeParam));
		Map<String,Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
		String json = SerializationUtils.toJsonString(openApiResult.get("data"));
        return SerializationUtils.fromJsonString(json, TreeNode.class);
    }

	/**
	 * GETs the source bill tree for the source entity, passing selectEntitys as given: a JSON set
	 * or an empty string. When status is true, the data JSON goes through putSourceBillTreeNode,
	 * and its return value is the result. Otherwise an empty string is returned.
	 */
	private String getSourceBillTreeNode(String selectEntitys) {
		String entityNumber = CtRuleCacheHelper.getSourceEntityNumber(this.view);
		String tenant = CtRuleCacheHelper.getSourceTenant(this.view);
		String accountId = CtRuleCacheHelper.getSourceDataCenter(this.view);
		String billNodeJson = "";
		Map<String,Object> param = new HashMap<>(2);
		param.put("entityNumber", entityNumber);
		param.put("selectEntitys", selectEntitys);
		String result = CtBotpApiUtils.get(tenant, accountId, CtApiUrlEnum.GETBILLTREENODE, param);
		Map<String,Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
		if(Boolean.parseBoolean(openApiResult.get("status").toString())) {
			billNodeJson = CtRuleCacheHelper.putSourceBillTreeNode(plugin, SerializationUtils.toJsonString(openApiResult.get("data")));
		}
		return billNodeJson;
	}
	
	/**
	 * Returns null when the call's status is false or its data is null or blank. Otherwise the
	 * data is serialized again and read as TargetFieldPropInfo.
	 */
	private TargetFieldPropInfo findProperty(String tenant, String accountId, String targetNumber, String targetField) {
		
		TargetFieldPropInfo info = null;
		Map<String,Object> param = new HashMap<>(2);
		param.put("targetNumber", targetNumber);
		param.put("targetField", targetField);
		String result = CtBotpApiUtils.get(tenant, accountId, CtApiUrlEnum.FINDPROPERTY, param);
		Map<String,Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
		if(Boolean.parseBoolean(openApiResult.get("status").toString())) {	
			String data = openApiResult.get("data") == null ? null : openApiResult.get("data").toString();
			if(null != data && StringUtils.isNotBlank(data))
			info = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), TargetFieldPropInfo.class);		
		}
		return info;
	}
	
    /**
     * Called with "adv_filter", so the entry branch runs. That branch stores the JSON, shows the
     * condition's exprTran rather than exprDesc, and copies its id to ft_id and its description to
     * advfilterdesc. A blank result changes nothing.
     */
    private void receiveFilterCondition(String conditionJson, String entryEntityKey, String conditionFldKey, String descFldKey) {
        if (StringUtils.isNotBlank(conditionJson)) {
        	CtCRCondition condition = SerializationUtils.fromJsonString(conditionJson, CtCRCondition.class);
            if (StringUtils.isBlank(entryEntityKey)) {
                this.getModel().setValue(conditionFldKey, conditionJson);
                this.getModel().setValue(descFldKey, condition.getExprDesc());
            } else {
    			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
                this.getModel().setValue(conditionFldKey, conditionJson, row);
                this.getModel().setValue(descFldKey, condition.getExprTran(),row);
                this.getModel().setValue("ft_id", condition.getId(),row);
                this.getModel().setValue("advfilterdesc", condition.getDescription(),row);
            }
        }
    }
}
