/*
 * Shows the target bills named in the form's custom parameters, which carry a LookBillParams
 * object. One id opens that bill embedded in the "contentpanel" container. Several ids open a list
 * of those bills in a new main tab. A null or empty id list shows nothing.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.LookBillParams;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.util.CollectionUtils;

public class CtLookBillPlugin extends AbstractFormPlugin {
	private static final String KEY_CONTENTPANEL = "contentpanel";

	@Override
	public void initialize() {
		super.initialize();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.showBill();
	}

	private void showBill() {
		Map<String, Object> customParams= this.getView().getFormShowParameter().getCustomParams();
		//经json中转，将自定义参数转换为查看单据参数
		LookBillParams lookBillParams=SerializationUtils.fromJsonString(SerializationUtils.toJsonString(customParams), LookBillParams.class);
		if (CollectionUtils.isNotEmpty(lookBillParams.getIds())){
			if (lookBillParams.getIds().size() == 1) {
				// A single id gets the full bill form instead of a one-row list.
				this.showOneBill(lookBillParams.getEntityKey(), lookBillParams.getIds().get(0));
			} else {
				this.showBillList(lookBillParams.getEntityKey(), lookBillParams.getIds());
			}
		}
	}

	protected void showOneBill(String entityNumber, Long billId) {
		BillShowParameter formShowParameter=new BillShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		formShowParameter.getOpenStyle().setTargetKey(KEY_CONTENTPANEL);
		formShowParameter.setFormId(entityNumber);
		// The show type is also passed as a custom parameter under "InContainer", so the opened
		// bill can see that it is embedded.
		formShowParameter.getCustomParams().put("InContainer", ShowType.InContainer);
		formShowParameter.setPkId(billId);
		this.getView().showForm(formShowParameter);
	}

	protected void showBillList(String entityNumber, List<Long> billIds) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
		// The entity's display name becomes the caption; when metadata is not found a localized
		// default caption is used, and either one is wrapped in the "(跨租户)" format.
		String caption = entityType != null ? entityType.getDisplayName().getLocaleValue()
				: ResManager.loadKDString("下查列表", "CtLookBillPlugin_1", "bos-ctbotp-formplugin");
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setCaption(String.format(ResManager.loadKDString("%s(跨租户)", "LookUpTrackerEdit_3", "bos-botp-formplugin"), caption));
        listShowParameter.setBillFormId(entityNumber);
        for (Long billId : billIds) {
            // Each id becomes a link-query primary key, which limits the list to exactly these
            // bills.
            listShowParameter.addLinkQueryPkId(billId);
        }
        this.getView().showForm(listShowParameter);
	}

}
