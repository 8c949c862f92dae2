/*
 * Edits a list of value-by-condition items as rows of an entry grid in a modal form, then hands
 * the result back to the parent as JSON. afterCreateNewData parses the incoming JSON parameter
 * into rows, sorted by sequence. A click on a row's description cell opens a condition editor, a
 * formula editor or a base-data picker, each with a close callback keyed by the clicked control,
 * and closedCallBack routes the returned data into the grid's current row. The OK button rebuilds
 * the items from the rows in row order and returns them serialized. Choosing a formula clears the
 * row's constant and choosing a constant clears its formula.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.ctbotp.CtCRCondition;
import kd.bos.entity.ctbotp.CtCRValByCondition;
import kd.bos.entity.ctbotp.CtCRValByConditionType;
import kd.bos.entity.ctbotp.CtCRValByConditions;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CtGetValByConditionEdit extends AbstractFormPlugin {

	public static final String FormId_ValByCondition = "ct_botp_valbycondition";

	/** 自定义参数键 */

	public static final String CustParamKey_CRValByConditions = "crvalbyconditions";

	public static final String CustParamKey_TreeNodes = "treenodes";

	public static final String CustParamKey_EntityNumber = "entitynumber";

	/**
	 * Base entity id for the constant picker; without it, clicking the constant cell does nothing.
	 */
	public static final String CustParamKey_Base_entityId = "baseentityid";

	/** 控件键 */

	public static final String Key_Entity = "entryentity";

	public static final String Key_FItemId = "itemid";

	public static final String Key_FSelectType = "selecttype";

	public static final String Key_FCondition = "condition";

	public static final String Key_FConditionDesc = "conditiondesc";

	public static final String Key_FFormula = "formula";

	public static final String Key_FFormulaDesc = "formuladesc";
	
	public static final String Key_FConstant = "constant";
	
	public static final String Key_FConstantDesc = "constantdesc";
	
	/**
	 * Row flag where 1 marks the row's value as a constant picked from base data rather than a
	 * formula.
	 */
	public static final String Key_FIfConstant = "ifconstant";
	

	public static final String Key_btnOK = "btnok";

	public static final String Key_btnCancel = "btncancel";

	public static final String Key_TreeView = "tv_fields";

	@Override
	public void initialize() {
		super.initialize();

		// These three description cells act as buttons that open the editor dialogs handled in
		// click.
		this.addClickListeners(new String[] { Key_FConditionDesc, Key_FFormulaDesc, Key_FConstantDesc });
		this.addClickListeners(new String[] { Key_btnOK, Key_btnCancel });
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// A blank parameter starts from an empty item set, which makes setCRValByConditions delete
		// every existing row.
		String json = (String) this.getView().getFormShowParameter().getCustomParam(CustParamKey_CRValByConditions);
		CtCRValByConditions valByConditions = null;
		if (StringUtils.isBlank(json)) {
			valByConditions = new CtCRValByConditions();
		} else {
			valByConditions = SerializationUtils.fromJsonString(json,
					CtCRValByConditions.class);
		}

		this.setCRValByConditions(valByConditions);
	}

	@Override
	public void click(EventObject e) {
		super.click(e);

		Control srcCtrl = (Control) e.getSource();
		if (srcCtrl.getKey().equalsIgnoreCase(Key_FConditionDesc)) {
			// The dialog edits the current row, and receiveCondition writes back to whatever row
			// is current when the dialog closes.
			int rowIndex = this.getModel().getEntryCurrentRowIndex(Key_Entity);
			String conditionJson = (String) this.getModel().getValue(Key_FCondition, rowIndex);
			String fieldNodes = (String) this.getView().getFormShowParameter()
					.getCustomParam(CustParamKey_TreeNodes);
			String entityNumber = (String) this.getView().getFormShowParameter()
					.getCustomParam(CustParamKey_EntityNumber);
			// The control key becomes the callback action id, which closedCallBack matches to pick
			// the receiver.
			this.showConditionForm(conditionJson, entityNumber, fieldNodes, Key_FConditionDesc);
		} else if (srcCtrl.getKey().equalsIgnoreCase(Key_FFormulaDesc)) {
			int rowIndex = this.getModel().getEntryCurrentRowIndex(Key_Entity);
			String formulaJson = (String) this.getModel().getValue(Key_FFormula, rowIndex);
			String fieldNodes = (String) this.getView().getFormShowParameter()
					.getCustomParam(CustParamKey_TreeNodes);
			String entityNumber = (String) this.getView().getFormShowParameter()
					.getCustomParam(CustParamKey_EntityNumber);
			this.showFormulaForm(formulaJson, entityNumber, fieldNodes, Key_FFormulaDesc);
		} else if (srcCtrl.getKey().equalsIgnoreCase(Key_FConstantDesc)) {
			Object objBaseEntityId = this.getView().getFormShowParameter().getCustomParam(CustParamKey_Base_entityId);
			if (objBaseEntityId != null)
				this.showConstantForm((String) objBaseEntityId, Key_FConstantDesc);			 
		} else if (srcCtrl.getKey().equalsIgnoreCase(Key_btnOK)) {
			CtCRValByConditions valByConditions = this.getCRValByConditions();
			// Data is returned before closing so the parent's close callback receives the
			// serialized items.
			this.getView().returnDataToParent(SerializationUtils.toJsonString(valByConditions));
			this.getView().close();
		} else if (srcCtrl.getKey().equalsIgnoreCase(Key_btnCancel)) {
			this.getView().close();
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);

		// Action ids are matched ignoring case, in the same way click matches control keys.
		if (e.getActionId().equalsIgnoreCase(Key_FConditionDesc)) {
			this.receiveCondition((String) e.getReturnData(), Key_Entity, Key_FCondition, Key_FConditionDesc);
		} else if (e.getActionId().equalsIgnoreCase(Key_FFormulaDesc)) {
			this.receiveFormula((String) e.getReturnData(), Key_Entity, Key_FFormula, Key_FFormulaDesc);
		} else if (e.getActionId().equalsIgnoreCase(Key_FConstantDesc)) {
			this.receiveConstant(e.getReturnData());
		}
	}
	
	private void setCRValByConditions(CtCRValByConditions valByConditions) {
		int rowCount = this.getModel().getEntryRowCount(Key_Entity);
		if (rowCount > valByConditions.getItems().size()) {
			// Rows are deleted from the last one downward so lower indices stay valid; with 5 rows
			// and 2 items this removes rows 4, 3 and 2, leaving rows 0 and 1.
			for (int i = rowCount - 1; i >= valByConditions.getItems().size(); i--) {
				this.getModel().deleteEntryRow(Key_Entity, i);
			}
		} else if (rowCount < valByConditions.getItems().size()) {
			this.getModel().batchCreateNewEntryRow(Key_Entity, valByConditions.getItems().size() - rowCount);
		}

		// A copy is sorted so the incoming object's list keeps its order; rows follow seq, so
		// items with seqs 3, 1, 2 fill rows 0, 1, 2 with seqs 1, 2, 3.
		List<CtCRValByCondition> items = new ArrayList<CtCRValByCondition>();
		items.addAll(valByConditions.getItems());
		items.sort(new Comparator<CtCRValByCondition>() {
			@Override
			public int compare(CtCRValByCondition o1, CtCRValByCondition o2) {
				if (o1.getSeq() < o2.getSeq()) {
					return -1;
				} else if (o1.getSeq() > o2.getSeq()) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		for (int i = 0; i < items.size(); i++) {
			CtCRValByCondition item = items.get(i);
			this.getModel().setValue(Key_FItemId, item.getId(), i);
			// Select type is stored as the enum ordinal; getCRValByConditions turns it back into
			// the enum with valueOf on the parsed integer.
			this.getModel().setValue(Key_FSelectType, item.getSelectType().ordinal(), i);
			if (item.getCtCRCondition() == null) {
				this.getModel().setValue(Key_FCondition, "", i);
				this.getModel().setValue(Key_FConditionDesc, "", i);
			} else {
				this.getModel().setValue(Key_FCondition, SerializationUtils.toJsonString(item.getCtCRCondition()), i);
				this.getModel().setValue(Key_FConditionDesc, item.getCtCRCondition().getExprDesc(), i);
			}
			if (item.getFormula() == null) {	
				// For an item without a formula, only the columns of its own kind are cleared.
				if(item.getIfconstant()==1) {
					this.getModel().setValue(Key_FConstant,"", i);
					this.getModel().setValue(Key_FConstantDesc, "", i);
				}else {
					this.getModel().setValue(Key_FFormula,"", i);
					this.getModel().setValue(Key_FFormulaDesc, "", i);
				}				
			} else { 
				// A constant shows its exprTran (the picked record's name), while a formula shows
				// its exprDesc; the ifconstant flag is written only on this path.
				if(item.getIfconstant()==1) {//常量
					this.getModel().setValue(Key_FConstant, SerializationUtils.toJsonString(item.getFormula()), i);
					this.getModel().setValue(Key_FConstantDesc, item.getFormula().getExprTran(), i);
					this.getModel().setValue(Key_FIfConstant, item.getIfconstant(), i);
				}else {
					this.getModel().setValue(Key_FFormula, SerializationUtils.toJsonString(item.getFormula()), i);
					this.getModel().setValue(Key_FFormulaDesc, item.getFormula().getExprDesc(), i);
				}
			}
		}
	}

	private CtCRValByConditions getCRValByConditions() {
		CtCRValByConditions valByConditions = new CtCRValByConditions();
		int rowCount = this.getModel().getEntryRowCount(Key_Entity);
		for (int i = 0; i < rowCount; i++) {
			// Every save generates a new short id for each row; the itemid column is not read
			// here.
			String id = Uuid8.generateShortUuid();
			String selectType = (String) this.getModel().getValue(Key_FSelectType, i);
			String condition = (String) this.getModel().getValue(Key_FCondition, i);
			String formula = (String) this.getModel().getValue(Key_FFormula, i);
			String constant = (String) this.getModel().getValue(Key_FConstant, i);
			String ifconstantString = this.getModel().getValue(Key_FIfConstant, i).toString();
			// A blank flag counts as 0, meaning not a constant.
			int ifconstant = Integer.parseInt(kd.bos.util.StringUtils.isEmpty(ifconstantString) ? "0" : ifconstantString);

			CtCRValByCondition item = new CtCRValByCondition();
			// Seq is one-based and follows row order, so loading the result again through
			// setCRValByConditions keeps the same order.
			item.setSeq(i + 1);
			if (StringUtils.isNotBlank(id)) {
				item.setId(id);
			}
			item.setSelectType(CtCRValByConditionType.valueOf(Integer.parseInt(selectType)));
			if (StringUtils.isNotBlank(condition)) {
				CtCRCondition crCondition = SerializationUtils.fromJsonString(condition,
						CtCRCondition.class);
				item.setCtCRCondition(crCondition);
			}
			if (StringUtils.isNotBlank(formula)) {
				CRFormula crFormula = SerializationUtils.fromJsonString(formula, CRFormula.class);
				item.setFormula(crFormula);
			}
			// The constant is parsed after the formula, so if both columns hold text the constant
			// replaces the formula and the flag is set.
			if (StringUtils.isNotBlank(constant)) {
				CRFormula crFormula = SerializationUtils.fromJsonString(constant, CRFormula.class);
				item.setFormula(crFormula);
				item.setIfconstant(ifconstant);
			} 
			valByConditions.getItems().add(item);
		}

		return valByConditions;
	}

	private void showFormulaForm(String formulaJson, String entityNumber, String fieldNodes, String sourceCtrlKey) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_formula");
		// The formula dialog receives the row's current JSON and the tree nodes and entity number
		// this form was given; function types are forwarded only when non-blank.
		showParameter.getCustomParams().put("formula", formulaJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = (String) this.getView().getFormShowParameter().getCustomParam("functiontypes");
		if (StringUtils.isNotBlank(funcsXML)) {
			showParameter.getCustomParams().put("functiontypes", funcsXML);
		}
		showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	private void receiveFormula(String formulaJson, String entryEntityKey, String formulaFldKey, String descFldKey) {
		// A blank result means the dialog returned nothing, and the row is left unchanged.
		if (StringUtils.isBlank(formulaJson)) {
			return;
		}

		CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
		// A blank entry key writes header fields; every caller here passes Key_Entity, so the row
		// branch runs.
		if (StringUtils.isBlank(entryEntityKey)) {
			this.getModel().setValue(formulaFldKey, formulaJson);
			this.getModel().setValue(descFldKey, formula.getExprDesc());
		} else {
			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
			this.getModel().setValue(formulaFldKey, formulaJson, row);
			this.getModel().setValue(descFldKey, formula.getExprDesc(), row);
			// Clearing the constant columns and the flag keeps the row holding a formula only.
			this.getModel().setValue(Key_FConstant, "", row);
			this.getModel().setValue(Key_FConstantDesc, "", row);
			this.getModel().setValue(Key_FIfConstant, 0, row);
		}
	}

	private void showConditionForm(String conditionJson, String entityNumber, String fieldNodes,
			String sourceCtrlKey) {

		// Source tenant and data center are passed through to the condition dialog as this form
		// received them.
		String tenantCode = (String) this.getView().getFormShowParameter().getCustomParam("SourceTenant");
		String accountId = (String) this.getView().getFormShowParameter().getCustomParam("SourceDataCenter");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ct_botp_condition");
		showParameter.getCustomParams().put("onlyheadfield", "false");
		showParameter.getCustomParams().put("SourceTenant", tenantCode);
		showParameter.getCustomParams().put("SourceDataCenter", accountId);
		// The condition dialog takes the row's condition JSON under the key "formula".
		showParameter.getCustomParams().put("formula", conditionJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		showParameter.getCustomParams().put("treenodes", fieldNodes);
		String funcsXML = (String) this.getView().getFormShowParameter().getCustomParam("functiontypes");
		if (StringUtils.isNotBlank(funcsXML)) {
			showParameter.getCustomParams().put("functiontypes", funcsXML);
		}
		showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	private void receiveCondition(String conditionJson, String entryEntityKey, String conditionFldKey,
			String descFldKey) {
		if (StringUtils.isBlank(conditionJson)) {
			return;
		}

		// The JSON is parsed only to get its description; the raw string is what gets stored in
		// the row.
		CtCRCondition condition = SerializationUtils.fromJsonString(conditionJson,
				CtCRCondition.class);
		if (StringUtils.isBlank(entryEntityKey)) {
			this.getModel().setValue(conditionFldKey, conditionJson);
			this.getModel().setValue(descFldKey, condition.getExprDesc());
		} else {
			int row = this.getModel().getEntryCurrentRowIndex(entryEntityKey);
			this.getModel().setValue(conditionFldKey, conditionJson, row);
			this.getModel().setValue(descFldKey, condition.getExprDesc(), row);
		}
	}

	private void showConstantForm(String baseEntityId, String sourceCtrlKey) { 
		CloseCallBack closeCallBack = new CloseCallBack(this, sourceCtrlKey);
		// The picker is shown by CtSelectBasedataValue, and its selection comes back to
		// closedCallBack under the constant control's key.
		CtSelectBasedataValue.get().showF7List(baseEntityId, this.getView(), closeCallBack);
	}

	private void receiveConstant(Object returnData) {
		if (StringUtils.isBlank(returnData)) {
			return;
		}
		// Return data of any other type is ignored.
		if (returnData instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection selections = (ListSelectedRowCollection) returnData;
			if (selections.size() == 0) {
				return;
			} 

			CRFormula formula = new CRFormula();
			// Only the first selected record is used: its name becomes the display text and its
			// primary key, as a string, becomes the expression.
			formula.setExprTran(selections.get(0).getName());
			formula.setExpression(selections.get(0).getPrimaryKeyValue().toString());
			String json = SerializationUtils.toJsonString(formula);			  
			int row = this.getModel().getEntryCurrentRowIndex(Key_Entity);
			this.getModel().setValue(Key_FConstant, json, row);
			this.getModel().setValue(Key_FConstantDesc, formula.getExprTran(), row); 
			// Flag 1 marks the row as constant, and the formula columns are cleared so the row
			// holds one value source.
			this.getModel().setValue(Key_FIfConstant, 1, row);
			this.getModel().setValue(Key_FFormula, "", row);
			this.getModel().setValue(Key_FFormulaDesc, "", row);
		}
	}
  
}
