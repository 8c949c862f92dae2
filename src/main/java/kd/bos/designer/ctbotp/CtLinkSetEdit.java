/*
 * Edits a link-set definition in a modal dialog and hands the edited map back to the caller. On
 * new data the OK button is disabled if the entity's LinkSet property is special-locked, and
 * default tracker and snapshot table names are derived from the root table. Any map passed as the
 * "value" custom parameter is then loaded over those defaults. After binding, the parent-entity
 * combo is filled from metadata built once from the "context" parameter and cached in entityMeta.
 * Plugin lists are kept as JSON in the page cache while the model shows only class names, and each
 * entry row keeps its control-field ids and names in separate fields. Picker dialogs report back
 * through closedCallBack by action id, and OK assembles the result in getListSet.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.PropertyEditHelper;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.EntityMetadataUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;
import kd.bos.metadata.extensible.ExtLockTypeEnum;
import kd.bos.metadata.extensible.ExtensibleDao;

/**
 * Dialog plugin for editing a link set: the tracker table, the web snapshot table, the write-back
 * and conversion-rule plugins and one entry row per parent entity. OK returns the result to the
 * caller.
 */
public class CtLinkSetEdit extends AbstractFormPlugin {

	/**
	 * KEY_* names are field and control keys of this form; LINKSETKEY_* names are keys of the
	 * link-set map read by setLinkSet and written by getListSet, and the two plugin keys also
	 * serve as page-cache keys.
	 */
	private static final String KEY_TRACKER_TABLE = "cttrackertable";
	private static final String KEY_WBSNAP_TABLE = "ctwbsnaptable";
	private static final String KEY_PLUGIN = "ctplugin";
	private static final String KEY_CONVRULE_PLUGIN = "ctconvruleplugin";
	private static final String KEY_ENTITYLK = "ctentryentity_lk";
	private static final String KEY_PARENT_ENTITYID = "ctparententityid";
	private static final String KEY_LINK_ENTITY_KEY = "ctlinkentitykey";
	private static final String KEY_TABLENAME = "cttablename";
	private static final String KEY_CTRLFIELD = "ctctrlfield";
	private static final String KEY_CTRLFIELD_DESC = "ctctrlfielddesc";
	private static final String KEY_BTN_OK = "btnok";
	private static final String KEY_BTN_CANCEL = "btncancel";

	private static final String LINKSETKEY_TRACKER_TABLE = "CtTrackerTable";
	private static final String LINKSETKEY_WBSNAP_TABLE = "CtWbSnapTable";
	private static final String LINKSETKEY_PLUGINS = "CtPlugIns";
	private static final String LINKSETKEY_CONVRULE_PLUGINS = "CtConvRulePlugIns";
	private static final String LINKSETKEY_ITEMS = "Items";
	private static final String LINKSETKEY_LINK_ENTITYKEY = "CtLinkEntityKey";
	private static final String LINKSETKEY_PARENT_ENTITYID = "CtParentEntityId";
	private static final String LINKSETKEY_TABLENAME = "CtTableName";
	private static final String LINKSETKEY_CTRLFLDIDS = "CtCtrlFldIds";

	private static final String VALUE = "value";
	/**
	 * Built on first use by getEntityMetadata; it stays null while the context parameter is empty,
	 * so later calls try again.
	 */
	private EntityMetadata entityMeta;

	@Override
	public void initialize() {
		super.initialize();
		// The plugin fields and the control-field description react to clicks by opening picker
		// dialogs, handled in click.
		addClickListeners(KEY_BTN_OK, KEY_BTN_CANCEL, KEY_PLUGIN, KEY_CONVRULE_PLUGIN, KEY_CTRLFIELD_DESC);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// fillTrackTable runs before setLinkSet, so non-blank table names in the passed map
		// replace the derived defaults and blank ones keep them.
		lockOkButton();
		fillTrackTable();
		FormShowParameter showParameter = getView().getFormShowParameter();
		Object value = showParameter.getCustomParam(VALUE);
		if (value instanceof Map) {
			Map<String, Object> linkSet = (Map<String, Object>) showParameter.getCustomParam(VALUE);
			setLinkSet(linkSet);
		}
	}

	// 锁定确定按钮：关联关系属性被特殊锁定时，确定按钮不可用
	private void lockOkButton() {
		// Without an itemId or readable metadata, the OK button stays enabled.
		String entityId = (String) getView().getFormShowParameter().getCustomParam("itemId");
		if (entityId == null)
			return;
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		if (entityMetadata == null)
			return;
		// Only the speciallock type disables OK; any other lock type leaves the dialog fully
		// usable.
		ExtLockTypeEnum lockType = ExtensibleDao.getExtLockType(entityMetadata, "Field",
				entityMetadata.getModelType(), entityMetadata.getRootEntity().getPkId(), "LinkSet");
		if (ExtLockTypeEnum.speciallock.equals(lockType)) {
			getView().setEnable(Boolean.FALSE, new String[] { KEY_BTN_OK });
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		fillEntityCombo();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		// 父实体改变时：1、填表名和关联主表键值；2、清除选择的控制字段
		if (e.getProperty().getName().equalsIgnoreCase(KEY_PARENT_ENTITYID)) {
			changeParentEntity();
		}

		// Blanking the description also blanks the hidden id field of the current row, so the ids
		// and names cannot drift apart; the first entry of the change set is taken as the change.
		if (e.getProperty().getName().equalsIgnoreCase(KEY_CTRLFIELD_DESC)
				&& StringUtils.isBlank(e.getChangeSet()[0].getNewValue())) {
			getModel().setValue(KEY_CTRLFIELD, "");
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctrlSource = (Control) evt.getSource();
		if (ctrlSource.getKey().equalsIgnoreCase(KEY_BTN_OK)) {
			Map<String, Object> returnData = getListSet();
			getView().returnDataToParent(returnData);
			getView().close();
		} else if (ctrlSource.getKey().equalsIgnoreCase(KEY_PLUGIN)) {
			showPlugForm(KEY_PLUGIN);
		} else if (ctrlSource.getKey().equalsIgnoreCase(KEY_CONVRULE_PLUGIN)) {
			showPlugForm(KEY_CONVRULE_PLUGIN);
		} else if (ctrlSource.getKey().equalsIgnoreCase(KEY_CTRLFIELD_DESC)) {
			showCtrlFieldList();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		if (e.getActionId().equalsIgnoreCase(KEY_CTRLFIELD_DESC)) {
			// The picker result applies to whichever entry row is current; setCtrlFields ignores a
			// null result, so a cancelled picker changes nothing.
			int rowIndex = getModel().getEntryCurrentRowIndex(KEY_ENTITYLK);
			setCtrlFields((String) e.getReturnData(), rowIndex);
		} else if (e.getActionId().equalsIgnoreCase(KEY_PLUGIN)) {
			// A null result means the dialog closed without confirming, so the cached plugins are
			// kept.
			if (e.getReturnData() == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> para = (Map<String, Object>) e.getReturnData();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) para.get("value");
			setPlugs(KEY_PLUGIN, plugins);
		} else if (e.getActionId().equalsIgnoreCase(KEY_CONVRULE_PLUGIN)) {
			if (e.getReturnData() == null) {
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> para = (Map<String, Object>) e.getReturnData();
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> plugins = (List<Map<String, Object>>) para.get("value");
			setPlugs(KEY_CONVRULE_PLUGIN, plugins);
		}
	}

	/**
	 * 获取当前实体的元数据
	 */
	private EntityMetadata getEntityMetadata() {
		if (entityMeta != null) {
			return entityMeta;
		}

		List<Map<String, Object>> entityItems = getEntityItems();
		if (entityItems.size() > 0) {
			entityMeta = EntityMetadataUtil.getEntityMetadata(entityItems);
		}
		return entityMeta;
	}

	/**
	 * 从界面参数 context 中获取当前实体的元数据项
	 */
	private List<Map<String, Object>> getEntityItems() {
		@SuppressWarnings("unchecked")
		List<List<Map<String, Object>>> context = (List<List<Map<String, Object>>>) getView().getFormShowParameter()
				.getCustomParams().get("context");
		// Only the first list in context is used as the entity's items; a missing or empty context
		// yields an empty list, which leaves entityMeta null.
		if (context != null && context.size() != 0) {
			return context.get(0);
		} else {
			return new ArrayList<Map<String, Object>>();
		}
	}

	private Entity<?, ?> getParentEntity(String parentEntityId) {
		EntityMetadata entityMetadata = getEntityMetadata();
		Entity<?, ?> parentEntity = null;
		// The main entity matches only the id "billhead"; other Entity items match by id, ignoring
		// case. The loop stops at the first match and returns null when nothing matches.
		for (EntityItem<?> entityItem : entityMetadata.getItems()) {
			if (entityItem instanceof MainEntity) {
				if (parentEntityId.equalsIgnoreCase("billhead")) {
					parentEntity = (Entity<?, ?>) entityItem;
				} else {
					continue;
				}
			} else if (entityItem instanceof Entity) {
				if (entityItem.getId().equalsIgnoreCase(parentEntityId)) {
					parentEntity = (Entity<?, ?>) entityItem;
				} else {
					continue;
				}
			} else {
				continue;
			}
			break;
		}
		return parentEntity;
	}

	private void changeParentEntity() {
		int rowIndex = getModel().getEntryCurrentRowIndex(KEY_ENTITYLK);
		String parentEntityId = (String) getModel().getValue(KEY_PARENT_ENTITYID, rowIndex);
		if (StringUtils.isBlank(parentEntityId)) {
			return;
		}
		Entity<?, ?> parentEntity = getParentEntity(parentEntityId);
		if (parentEntity == null) {
			return;
		}
		// The main entity always maps to key "billhead", so its link entity key becomes
		// billhead_ctlk. An entry with key entryentity and table t_demo_entry gives
		// entryentity_ctlk and t_demo_entry_ctlk. A blank key or table name leaves that row's
		// earlier value in place.
		String parentEntityKey = parentEntity instanceof MainEntity ? "billhead" : parentEntity.getKey();
		String parentTableName = parentEntity.getTableName();
		if (StringUtils.isNotBlank(parentEntityKey)) {
			getModel().setValue(KEY_LINK_ENTITY_KEY, String.format("%1$s%2$s", parentEntityKey, "_ctlk"), rowIndex);
		}
		if (StringUtils.isNotBlank(parentTableName)) {
			getModel().setValue(KEY_TABLENAME, String.format("%1$s%2$s", parentTableName, "_ctlk"), rowIndex);
		}
		// Control fields picked for the previous parent no longer apply, so both the ids and the
		// names are cleared.
		getModel().setValue(KEY_CTRLFIELD, "", rowIndex);
		getModel().setValue(KEY_CTRLFIELD_DESC, "", rowIndex);
	}

	private void setLinkSet(Map<String, Object> linkSet) {
		// 文档追踪表、网状快照表
		String trackerTable = (String) linkSet.get(LINKSETKEY_TRACKER_TABLE);
		String wbsnapTable = (String) linkSet.get(LINKSETKEY_WBSNAP_TABLE);
		if (StringUtils.isNotBlank(trackerTable)) {
			getModel().setValue(KEY_TRACKER_TABLE, trackerTable);
		}
		if (StringUtils.isNotBlank(wbsnapTable)) {
			getModel().setValue(KEY_WBSNAP_TABLE, wbsnapTable);
		}

		// 关联插件
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> plugins = (List<Map<String, Object>>) linkSet.get(LINKSETKEY_PLUGINS);
		// setPlugs is called even for a missing list, which clears both the cache entry and the
		// displayed names.
		setPlugs(KEY_PLUGIN, plugins);
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> convRulePlugins = (List<Map<String, Object>>) linkSet.get(LINKSETKEY_CONVRULE_PLUGINS);
		setPlugs(KEY_CONVRULE_PLUGIN, convRulePlugins);
		// 多级关联关系集合
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> items = (List<Map<String, Object>>) linkSet.get(LINKSETKEY_ITEMS);
		// A missing or empty Items list leaves the entry rows untouched.
		if (items == null || items.size() <= 0) {
			return;
		}
		int rowCount = getModel().getEntryRowCount(KEY_ENTITYLK);
		// Rows are only added, never removed, so the grid ends with at least as many rows as there
		// are items.
		if (rowCount < items.size()) {
			getModel().batchCreateNewEntryRow(KEY_ENTITYLK, items.size() - rowCount);
		}
		for (int i = 0; i < items.size(); i++) {
			// The current row is moved to row i before the parent id is set, because
			// propertyChanged reads the current row when the parent changes. The parent id is
			// written first, so the stored key, table and control fields written after it take
			// precedence over the values derived from the parent change.
			getModel().setEntryCurrentRowIndex(KEY_ENTITYLK, i);
			Map<String, Object> item = items.get(i);
			getModel().setValue(KEY_PARENT_ENTITYID, item.get(LINKSETKEY_PARENT_ENTITYID), i);
			getModel().setValue(KEY_LINK_ENTITY_KEY, item.get(LINKSETKEY_LINK_ENTITYKEY), i);
			getModel().setValue(KEY_TABLENAME, item.get(LINKSETKEY_TABLENAME), i);
			setCtrlFields((String) item.get(LINKSETKEY_CTRLFLDIDS), i);
		}
	}

	private Map<String, Object> getListSet() {
		@SuppressWarnings("unchecked")
		Map<String, Object> para = new HashMap<String, Object>();
		// itemId, metaType and propertyName are copied back from the show parameters unchanged, so
		// the caller can tell which property the value belongs to.
		para.put("itemId", getView().getFormShowParameter().getCustomParams().get("itemId"));
		para.put("metaType", getView().getFormShowParameter().getCustomParams().get("metaType"));
		para.put("propertyName", getView().getFormShowParameter().getCustomParams().get("propertyName"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		int rowCount = getModel().getEntryRowCount(KEY_ENTITYLK);
		for (int i = 0; i < rowCount; i++) {
			String parentEntityId = (String) getModel().getValue(KEY_PARENT_ENTITYID, i);
			String linkEntityKey = (String) getModel().getValue(KEY_LINK_ENTITY_KEY, i);
			String tableName = (String) getModel().getValue(KEY_TABLENAME, i);
			String ctrlFieldIds = (String) getModel().getValue(KEY_CTRLFIELD, i);
			// Rows without a parent entity are dropped; the remaining rows are written even when
			// their key, table or control fields are blank.
			if (StringUtils.isBlank(parentEntityId)) {
				continue;
			}
			Map<String, Object> item = new HashMap<String, Object>();
			item.put(LINKSETKEY_PARENT_ENTITYID, parentEntityId);
			item.put(LINKSETKEY_LINK_ENTITYKEY, linkEntityKey);
			item.put(LINKSETKEY_TABLENAME, tableName);
			item.put(LINKSETKEY_CTRLFLDIDS, ctrlFieldIds);
			items.add(item);
		}

		String trackerTable = (String) getModel().getValue(KEY_TRACKER_TABLE);
		String wbSnapTable = (String) getModel().getValue(KEY_WBSNAP_TABLE);
		Map<String, Object> linkSet = new HashMap<String, Object>();
		linkSet.put(LINKSETKEY_TRACKER_TABLE, trackerTable);
		linkSet.put(LINKSETKEY_WBSNAP_TABLE, wbSnapTable);
		// getPlugs returns an empty list when either the cache entry or the displayed names are
		// blank.
		linkSet.put(LINKSETKEY_PLUGINS, getPlugs(KEY_PLUGIN));
		linkSet.put(LINKSETKEY_CONVRULE_PLUGINS, getPlugs(KEY_CONVRULE_PLUGIN));
		linkSet.put(LINKSETKEY_ITEMS, items);

		para.put("value", linkSet);
		// alias is always the tracker table name.
		para.put("alias", trackerTable);
		return para;
	}

	private void fillTrackTable() {
		EntityMetadata entityMetadata = getEntityMetadata();
		if (entityMetadata == null) {
			return;
		}
		// Both locals start blank, so a non-blank root table always produces derived names: for
		// example, root table t_demo gives t_demo_cttc and t_demo_ctwb.
		String trackerTable = "";
		String wbsnapTable = "";
		String mainTable = entityMetadata.getRootEntity().getTableName();
		if (StringUtils.isBlank(mainTable)) {
			return;
		}
		if (StringUtils.isBlank(trackerTable) && StringUtils.isNotBlank(mainTable)) {
			trackerTable = mainTable + "_cttc";
		}
		if (StringUtils.isBlank(wbsnapTable) && StringUtils.isNotBlank(mainTable)) {
			wbsnapTable = mainTable + "_ctwb";
		}
		getModel().setValue(KEY_TRACKER_TABLE, trackerTable);
		getModel().setValue(KEY_WBSNAP_TABLE, wbsnapTable);
	}

	private void fillEntityCombo() {
		List<ComboItem> comboItems = buildEntityItems();
		ComboEdit entryEditor = getView().getControl(KEY_PARENT_ENTITYID);
		entryEditor.setComboItems(comboItems);
	}

	private List<ComboItem> buildEntityItems() {
		String currLCId = Lang.get().toString();
		EntityMetadata entityMetadata = getEntityMetadata();
		List<ComboItem> comboItems = new ArrayList<ComboItem>();
		// The blank first item lets a row have no parent entity, and getListSet skips such rows.
		ComboItem blankItem = new ComboItem();
		blankItem.setValue("");
		blankItem.setCaption(new LocaleString());
		comboItems.add(blankItem);
		if (entityMetadata == null) {
			return comboItems;
		}

		for (EntityItem<?> entityItem : entityMetadata.getItems()) {
			// The main entity is listed under the fixed value "billhead" rather than its id, which
			// matches the lookup in getParentEntity. Other entities use their ids, and all
			// captions use the current language id.
			if (entityItem instanceof MainEntity) {
				ComboItem comboItem = new ComboItem();
				comboItem.setValue("billhead");
				comboItem.setCaption(new LocaleString(currLCId,
						ResManager.loadKDString("单据头", "LinkSetEdit_0", "bos-botp-formplugin", new Object[0])));
				comboItems.add(comboItem);
			} else if (entityItem instanceof Entity) {
				ComboItem comboItem = new ComboItem();
				comboItem.setValue(entityItem.getId());
				comboItem.setCaption(new LocaleString(currLCId, entityItem.getName().toString()));
				comboItems.add(comboItem);
			}
		}
		return comboItems;
	}

	private void showCtrlFieldList() {
		int rowIndex = getModel().getEntryCurrentRowIndex(KEY_ENTITYLK);
		String parentEntityId = (String) getModel().getValue(KEY_PARENT_ENTITYID, rowIndex);
		// Nothing opens unless the current row has a parent that resolves to an entity.
		if (StringUtils.isBlank(parentEntityId)) {
			return;
		}
		Entity<?, ?> parentEntity = getParentEntity(parentEntityId);
		if (parentEntity == null) {
			return;
		}
		EntityMetadata entityMetadata = getEntityMetadata();
		TreeNode rootNode = new TreeNode();
		rootNode.setChildren(new ArrayList<TreeNode>());
		rootNode.setId("0");
		rootNode.setText(parentEntity.getName().toString());
		rootNode.setIsOpened(true);
		for (EntityItem<?> entityItem : entityMetadata.getItems()) {

			boolean isMyField = false;// 是否我自己的字段
			// Header fields have a blank parent id, while entry fields carry the id of their entry
			// as parent id, so each choice lists only its own level's fields.
			if (parentEntityId.equalsIgnoreCase("billhead") && StringUtils.isBlank(entityItem.getParentId())) {
				isMyField = true;
			} else if (parentEntity.getId().equalsIgnoreCase(entityItem.getParentId())) {
				isMyField = true;
			}
			if (isMyField) {
				// Only decimal fields are offered as control fields; items that are BigIntField or
				// IntegerField are excluded.
				if (entityItem instanceof DecimalField && !(entityItem instanceof BigIntField)
						&& !(entityItem instanceof IntegerField)) {
					TreeNode node = new TreeNode();
					node.setId(entityItem.getId());
					node.setText(entityItem.getName().toString());
					node.setParentid("0");
					rootNode.addChild(node);
				}
			}
		}

		// The current ids are passed as nodeids to preselect them in a multi-select tree; the
		// choice comes back through closedCallBack under the description key.
		String ctrlFieldIds = (String) getModel().getValue(KEY_CTRLFIELD, rowIndex);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_selectfield");
		String nodesJson = SerializationUtils.toJsonString(rootNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.getCustomParams().put("ismulti", "true");
		showParameter.getCustomParams().put("nodeids", ctrlFieldIds);
		showParameter.setCloseCallBack(new CloseCallBack(this, KEY_CTRLFIELD_DESC));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

	private void setCtrlFields(String selectedFieldIds, int rowIndex) {
		// Null means no answer and changes nothing, while a blank string clears both the ids and
		// the names.
		if (selectedFieldIds == null) {
			return;
		}
		if (StringUtils.isBlank(selectedFieldIds)) {
			getModel().setValue(KEY_CTRLFIELD, "", rowIndex);
			getModel().setValue(KEY_CTRLFIELD_DESC, "", rowIndex);
		} else {
			getModel().setValue(KEY_CTRLFIELD, selectedFieldIds, rowIndex);
			EntityMetadata entityMetadata = getEntityMetadata();
			// Ids are stored exactly as chosen, but ids missing from the metadata are left out of
			// the names: for "f1,f2" where only f1 exists, the ids stay f1,f2 and the description
			// holds only f1's name.
			String[] fieldIds = StringUtils.split(selectedFieldIds, ",");
			List<String> fieldNames = new ArrayList<String>();
			for (String fieldId : fieldIds) {
				EntityItem<?> fieldItem = entityMetadata.getItemById(fieldId);
				if (fieldItem != null) {
					fieldNames.add(fieldItem.getName().toString());
				}
			}
			getModel().setValue(KEY_CTRLFIELD_DESC, StringUtils.join(fieldNames.toArray(), ","), rowIndex);
		}
	}

	private void showPlugForm(String key) {
		// The current list is passed in so the dialog opens with the existing plugins.
		List<Map<String, Object>> plugins = getPlugs(key);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("ide_plugins");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.getCustomParams().put(VALUE, plugins);
		PropertyEditHelper editHelper = new PropertyEditHelper();
		String modelType = editHelper.getModelType(getView());
		// Only the write-back plugin picker filters scripts by "writebackplugin"; the
		// conversion-rule picker gets an empty filter.
		String scriptTypeFilter = StringUtils.equals(key, KEY_PLUGIN) ? "writebackplugin" : "";
		String bizAppId = editHelper.getBizAppId(getView());
		// formId comes from the root entity of the metadata that PropertyEditHelper supplies for
		// the view, not from the cached entityMeta.
		EntityMetadata entityMetadata = EntityMetadataUtil
				.getEntityMetadata(editHelper.getEntityMeta(getView()));
		showParameter.getCustomParams().put("modelType", modelType);
		showParameter.getCustomParams().put("scriptfiltertype", scriptTypeFilter);
		showParameter.getCustomParams().put("bizappid", bizAppId);
		showParameter.getCustomParams().put("formId", entityMetadata.getRootEntity().getKey());

		CloseCallBack closeCallBack = new CloseCallBack(this, key);
		showParameter.setCloseCallBack(closeCallBack);
		getView().showForm(showParameter);
	}

	private void setPlugs(String key, List<Map<String, Object>> plugins) {
		// The cache keys are the same strings as the plugin keys of the link-set map.
		String cacheKey = StringUtils.equals(key, KEY_PLUGIN) ? LINKSETKEY_PLUGINS : LINKSETKEY_CONVRULE_PLUGINS;
		if (plugins == null || plugins.size() == 0) {
			getPageCache().put(cacheKey, "");
			getModel().setValue(key, "");
		} else {
			getPageCache().put(cacheKey, SerializationUtils.toJsonString(plugins));
			List<String> plugNames = new ArrayList<String>();
			for (Map<String, Object> plugin : plugins) {
				String className = (String) plugin.get("ClassName");
				// The field shows the class names joined by ";" and skips blank ones, while the
				// full plugin maps stay in the cache; for example, two plugins with ClassName a.B
				// and c.D display as a.B;c.D.
				if (StringUtils.isNotBlank(className)) {
					plugNames.add(className);
				}
			}
			getModel().setValue(key, StringUtils.join(plugNames.toArray(), ";"));
		}
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getPlugs(String key) {
		String cacheKey = StringUtils.equals(key, KEY_PLUGIN) ? LINKSETKEY_PLUGINS : LINKSETKEY_CONVRULE_PLUGINS;
		String jsonStr = getPageCache().get(cacheKey);
		// A blank display field also yields an empty list, so blanking the plugin text discards
		// the cached plugins when the result is built.
		if (StringUtils.isBlank(jsonStr) || StringUtils.isBlank(getModel().getValue(key))) {
			return new ArrayList<Map<String, Object>>();
		}

		return (List<Map<String, Object>>) SerializationUtils
				.fromJsonStringToList(jsonStr, Map.class);
	}
}
