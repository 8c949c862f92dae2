/*
 * Dialog that requires a tenant path to be chosen; on OK it returns the path to the parent view
 * under the key TenantPath and closes. Without a selection it shows an error and stays open.
 */
package kd.bos.designer.ctbotp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 租户路线切换对话框
 */
public class CtTenantModifyEdit extends AbstractFormPlugin {
	private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";

	private static final String KEY_OK = "btnok";

	private static final String KEY_TENANT_PATH = "ftanantpath";
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The control is assigned to a Button, so the form must hold a button under btnok.
		Button button = getView().getControl(KEY_OK);
		button.addClickListener(this);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);

		Control source = (Control) evt.getSource();
		String key = source.getKey();
		if (key.equalsIgnoreCase(KEY_OK)) {
			returnToParent();
		}
	}

	private void returnToParent() {
		DynamicObject tenantPath = (DynamicObject)this.getModel().getValue(KEY_TENANT_PATH);

		if (tenantPath == null) {
			getView().showErrorNotification(
					ResManager.loadKDString("请选择租户路线。", "CtNewConvertPathEdit_1", BOS_CTBOTP_PLUGIN));
			return;
		}
		Map<String, Object> returnParams = new HashMap<>();

		// This key equals CtRuleFormConst.ParamKey_TenantPath, so the parent can read the value
		// with that constant.
		returnParams.put("TenantPath", tenantPath);

		getView().returnDataToParent(returnParams);
		getView().close();
	}
}
