/*
 * Switches a rule form between locked and editable. lockRule sets the client form status to EDIT
 * when locked and ADDNEW otherwise, and sets the "ln" property of the fclearsourcefield column in
 * the fieldmappolicy grid to the opposite of locked. setLabelIsvVisiable shows or hides the lblisv
 * label.
 */
package kd.bos.designer.ctbotp;

import kd.bos.bill.BillOperationStatus;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CtLockRuleHelper {
	private IFormView view;
	private AbstractFormPlugin plugin;
	private boolean locked;
	
	public CtLockRuleHelper(IFormView view,AbstractFormPlugin plugin) {
		this.view = view;
		this.plugin = plugin;
	}
	
	public void lockRule(boolean locked) {
		this.locked = locked;
		IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
		// The queued setFormStatus action is removed first, so the new status replaces any earlier
		// one.
		clientViewProxy.removeAction("setFormStatus");
		clientViewProxy.addAction("setFormStatus", 
				locked?BillOperationStatus.EDIT.getValue():BillOperationStatus.ADDNEW.getValue());
		EntryGrid entryGrid = view.getControl("fieldmappolicy");
		entryGrid.setColumnProperty("fclearsourcefield", "ln", !locked);		
	}

	public void setLabelIsvVisiable(boolean visable){
		view.setVisible(visable,"lblisv");
	}
	
}
