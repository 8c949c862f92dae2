/*
 * Opens a base-data F7 selection list for a base-data property, an entity number or an entity
 * type, and hands the caller's CloseCallBack to the list. The three showF7List overloads narrow in
 * that order. The property version first rejects a missing entity id or a missing list form with a
 * tip. The type version adds filters for audited status and for enabled rows when the entity has
 * those fields.
 */
package kd.bos.designer.ctbotp;

import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class CtSelectBasedataValue {
	public static CtSelectBasedataValue get() {
		return new CtSelectBasedataValue();
	}
	
	/**
	 * 显示基础资料选择列表
	 * 
	 * @param bdProp
	 * @param view
	 * @param closeCallBack
	 */
	protected void showF7List(BasedataProp bdProp, IFormView view, CloseCallBack closeCallBack) {
		Objects.requireNonNull(bdProp);

		if (bdProp.getBaseEntityId() == null) {
			view.showTipNotification(
					ResManager.loadKDString("请先选择多类别基础资料类型。", "SelectBasedataValue_0", "bos-botp-formplugin"));

			return;
		}

		if (FormMetadataCache.getListFormConfig(bdProp.getBaseEntityId()) == null) {
			view.showTipNotification(ResManager.loadKDString("当前基础资料未设计F7列表。", "SelectBasedataValue_1", "bos-botp-formplugin"));

			return;
		}

		showF7List(bdProp.getBaseEntityId(), view, closeCallBack);
	}

	protected void showF7List(String bdEntityNumber, IFormView view, CloseCallBack closeCallBack) {

		// The cast fails with ClassCastException if the number names an entity type that is not
		// base data.
		showF7List((BasedataEntityType) EntityMetadataCache.getDataEntityType(bdEntityNumber), view, closeCallBack);
	}

	protected void showF7List(BasedataEntityType bdType, IFormView view, CloseCallBack closeCallBack) {
		ListShowParameter para = null;

		para = ShowFormHelper.createShowListForm(bdType.getName(), false);
		if (para == null) {
			return;
		}

		para.setCloseCallBack(closeCallBack);

		QFilter filter = null;
		if (StringUtils.isNotBlank(bdType.getBillStatus())) {
			// For example, an entity with a bill status field and an enable property lists only
			// rows in status C that also have enable = "1".
			filter = new QFilter(bdType.getBillStatus(), "=", BillStatus.C);
		}

		if (bdType.getProperties().containsKey("enable")) {
			QFilter forbidFilter = new QFilter("enable", "=", "1");

			if (filter == null) {
				filter = forbidFilter;
			} else {
				filter.and(forbidFilter);
			}
		}

		if (filter != null) {
			para.getListFilterParameter().getQFilters().add(filter);
		}

		view.showForm(para);
	}
}
