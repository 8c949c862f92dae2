/*
 * Backs the list of cross-system conversion rules. Before each page is shown, it fills the rows
 * with source and target tenant details resolved from each row's tenant path. It also handles two
 * toolbar buttons and opens a rule editor from a hyperlink. The update-info button fetches both
 * bill types' display names through an open API call and saves them into every rule metadata
 * loaded for that source/target pair. The tenant-modify button opens a modal picker whose close
 * callback writes the chosen tenant path number into each selected rule. Both buttons first check
 * the modify permission through CtConvertRuleRightChecker, and a successful update refreshes the
 * list view.
 */
package kd.bos.designer.ctbotp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.apiparam.CtMainEntityTypeReq;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.dto.MainEntityTypeDto;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.ctbotp.CtConvertRuleMetaDaoPlugin;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.utils.CtBotpApiUtils;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

public class CtConvertRuleListPlugin extends AbstractListPlugin {
	private static Log log = LogFactory.getLog(CtConvertRuleListPlugin.class);
	private static final String FORMID_CONVERT_RULE = "ct_botp_convertrule";
	private static final String UPDATE_INFO = "updateinfo";
	private static final String TENANT_MODIFY = "tenantmodify";
	private static final String FORMID_TENANT_MODIFY = "ct_botp_tenant_modify";
	private static final String KEY_MODIFY = "modify";
	private static final String KEY_ENABLED = "enabled";
	/**
	 * These are the columns read from the queried rule row by getSourceInfo, getTargetInfo and
	 * updateInfo, so any field those methods read must stay in this list.
	 */
	private static final String LISTHYPERLINK_SELECT_FIELDS ="id,sourcetenant,sourceaccountnumber,sourcedatacenter,sourceentitynumber,sourceentityname,sbizappname,"
			+ "targettenant,targetaccountnumber,targetdatacenter,targetentitynumber, targetentityname, tbizappname, tenantpath";
	private static final String BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
	private static final String KEY_TENANT_PATH = "tenantpath";
	private static final String KEY_SOURCE_TENANT = "sourcetenant";
	private static final String KEY_SOURCE_DATACENTER = "sourcedatacenter";
	private static final String KEY_SOURCE_ACCOUNTNUMBER = "sourceaccountnumber";
	private static final String KEY_TARGET_TENANT = "targettenant";
	private static final String KEY_TARGET_DATACENTER = "targetdatacenter";
	private static final String KEY_TARGET_ACCOUNTNUMBER = "targetaccountnumber";
	private static final String KEY_TENANTID = "tenantid";
	private static final String KEY_ACCOUNTID = "accountid";
	private static final String KEY_ACCOUNTNUMBER = "accountnumber";
	
    /**
     * Rewrites display columns of the page rows in place before they are packaged: the enabled
     * flag is normalized, and the six tenant columns are overwritten from the row's tenant path
     * record.
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
    	 DynamicObjectCollection datas = e.getPageData();
         //设置启用列默认值
         if(datas == null) {
        	 return;
         }
         // Caches tenant path lookups per page, keyed by path number, so rows sharing a path cost
         // one CtTenantPathUtils call; a lookup that returned null is stored as null and is
         // therefore retried for the next row with that number.
         Map<String,DynamicObject> tenantPathMap = new HashMap<>(16);
         for (DynamicObject data : datas) {
             // Any enabled value other than the exact string "0", including null or blank, is
             // shown as "1", so only an explicit "0" stays disabled.
             if (!StringUtils.equals("0" ,data.getString(KEY_ENABLED))) {
                data.set(KEY_ENABLED ,"1");
             }
             String tenantPathNumber = data.getString(KEY_TENANT_PATH);
             DynamicObject tenantPath = null;
             // Rows without a tenant path keep whatever tenant columns they already carry.
             if(StringUtils.isBlank(tenantPathNumber)) {
            	 continue;
             }
             if(tenantPathMap.get(tenantPathNumber) == null) {
            	 tenantPath = CtTenantPathUtils.getTenantPath(data.getString(KEY_TENANT_PATH));
            	 tenantPathMap.put(tenantPathNumber, tenantPath);
             }else {
				tenantPath = tenantPathMap.get(tenantPathNumber);
			}
             // The path record's sourcetenant and targettenant sub-objects supply tenantid,
             // accountid and accountnumber, which map to the row's tenant, data center and account
             // number columns; for example sourcetenant.accountid becomes sourcedatacenter.
             if(tenantPath != null) {
            	 DynamicObject sourceTenant = (DynamicObject)tenantPath.get("sourcetenant");
            	 data.set(KEY_SOURCE_TENANT, sourceTenant.getString(KEY_TENANTID));
            	 data.set(KEY_SOURCE_DATACENTER, sourceTenant.getString(KEY_ACCOUNTID));
            	 data.set(KEY_SOURCE_ACCOUNTNUMBER,sourceTenant.getString(KEY_ACCOUNTNUMBER));
            	 DynamicObject targetTenant = (DynamicObject)tenantPath.get("targettenant");
            	 data.set(KEY_TARGET_TENANT,targetTenant.getString(KEY_TENANTID));
            	 data.set(KEY_TARGET_DATACENTER,targetTenant.getString(KEY_ACCOUNTID));
            	 data.set(KEY_TARGET_ACCOUNTNUMBER,targetTenant.getString(KEY_ACCOUNTNUMBER));
             }
         }

    }
    
    /**
     * Dispatches toolbar clicks by key, ignoring case; keys other than the two handled here do
     * nothing beyond the base class.
     */
    @Override
	public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String barItemKey = evt.getItemKey();
        if(barItemKey.equalsIgnoreCase(UPDATE_INFO)) {
        	// Returns silently when the modify permission check fails; the checkRightAppId from
        	// this list's show parameter selects the app the check is made against.
        	if(!CtConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Modify)) {
        	    return;
            }
        	// Update-info works on exactly one row: zero rows and several rows both produce the
        	// same tip.
        	if(this.getSelectedRows().size() != 1) {
        		this.getView().showTipNotification(ResManager.loadKDString("请选择数据。","CtConvertRuleListPlugin_2", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
        		return;
        	}
        	this.updateInfo(this.getSelectedRows().get(0).getPrimaryKeyValue());
        }else if(barItemKey.equalsIgnoreCase(TENANT_MODIFY)){
        	if(!CtConvertRuleRightChecker.hasRight(getView().getFormShowParameter().getCheckRightAppId(), CtConvertRuleRightChecker.PerItem_Modify)) {
        	    return;
            }
        	// Tenant modification accepts any non-empty selection; the selection is read again in
        	// closedCallBack once the modal closes.
        	if(this.getSelectedRows().size() == 0) {
        		this.getView().showTipNotification(ResManager.loadKDString("请选择数据。","CtConvertRuleListPlugin_7", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
        		return;
        	}
        	FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(FORMID_TENANT_MODIFY);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The action id "modify" ties the modal's close back to closedCallBack.
            CloseCallBack closeCallBack = new CloseCallBack(this, KEY_MODIFY);
            showParameter.setCloseCallBack(closeCallBack);
            this.getView().showForm(showParameter);
        }
	}
	
	
	/**
	 * Only the "modify" action is handled; when the modal returns no data, nothing changes.
	 */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if(actionId.equals(KEY_MODIFY)) {
			HashMap returnData = (HashMap) closedCallBackEvent.getReturnData();
			if(returnData != null) {
				ListSelectedRowCollection selectedRows = this.getSelectedRows();
				// The returned map carries the chosen tenant path object under the key
				// "TenantPath"; the rows used are those still selected in the list when the modal
				// closes.
				tenantModify(selectedRows, (DynamicObject)returnData.get("TenantPath"));
			}
		}
	}


	@Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the default hyperlink behaviour and instead opens the rule editor tab for the
        // clicked row.
        args.setCancel(true);
        if(args.getHyperLinkClickEvent() instanceof BillListHyperLinkClickEvent) {
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            ListSelectedRow row = ((BillListHyperLinkClickEvent)args.getHyperLinkClickEvent()).getCurrentRow();
            Object pkValue = row.getPrimaryKeyValue();
            // Re-queries the clicked row by the list entity's primary key so that the source,
            // target and tenant path fields can be read.
            QFilter[] filters = {new QFilter(billList.getEntityType().getPrimaryKey().getName(),"=",pkValue)};
            DynamicObject dynamicObject = ORM.create().queryOne(billList.getEntityType().getName(), LISTHYPERLINK_SELECT_FIELDS, filters);

            String tenantPathNumber = dynamicObject.getString(KEY_TENANT_PATH);
            showRuleForm(getSourceInfo(dynamicObject), getTargetInfo(dynamicObject), pkValue, tenantPathNumber);
        }
    }

    /**
     * 打开单据转化规则
     * @param sourceMap
     * @param targetMap
     * @param ruleId
     */
	private void showRuleForm(Map<String, String> sourceMap, Map<String, String> targetMap, Object ruleId,
			String tenantPathNumber) {
        // A blank source or target entity number stops here with an error, so the editor is never
        // opened without both bill types.
        if(StringUtils.isBlank(sourceMap.get("SourceBill"))){
            this.getView().showErrorNotification(ResManager.loadKDString("源单的元数据不存在。","CtConvertRuleListPlugin_0", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        if(StringUtils.isBlank(targetMap.get("TargetBill"))){
            this.getView().showErrorNotification(ResManager.loadKDString("目标单的元数据不存在。","CtConvertRuleListPlugin_1", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_CONVERT_RULE);
        // The editor opens in a new main tab and receives, as custom parameters, the source and
        // target maps, the tenant path number and the rule id, with this list's app id passed as
        // checkRightAppId.
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("sourceInfo", sourceMap);
        showParameter.setCustomParam("targetInfo", targetMap);
        showParameter.setCustomParam("tenantPathNumber", tenantPathNumber);
        showParameter.setCustomParam("ruleId", ruleId);
        showParameter.getCustomParams().put("checkRightAppId", this.getView().getFormShowParameter().getAppId());
        this.getView().showForm(showParameter);
	}


	/**
	 * 获取源单信息
	 * @param dynamicObject
	 * @return
	 */
	private Map<String, String> getSourceInfo(DynamicObject dynamicObject){
		// The keys SourceBill, SourceBillName and SourceAppName are what showRuleForm reads;
		// SourceBill holds the entity number that is checked for blank.
		Map<String, String> map = new HashMap<>(6);
    	map.put("SourceBill", dynamicObject.getString("sourceentitynumber"));
    	map.put("SourceBillName", dynamicObject.getString("sourceentityname"));
    	map.put("SourceAppName", dynamicObject.getString("sbizappname"));
    	return map;
	}
	
	/**
	 * 获取目标单信息
	 * @param dynamicObject
	 * @return
	 */
	private Map<String, String> getTargetInfo(DynamicObject dynamicObject){
		// Mirrors getSourceInfo for the target side; TargetBill holds the entity number that
		// showRuleForm checks for blank.
		Map<String, String> map = new HashMap<>(6);
    	map.put("TargetBill", dynamicObject.getString("targetentitynumber"));
    	map.put("TargetBillName", dynamicObject.getString("targetentityname"));
    	map.put("TargetAppName", dynamicObject.getString("tbizappname"));
    	return map;
	}
	
	/**
	 * 更新源单目标单名称信息
	 */
	private void updateInfo(Object pkValue) {
		// The flag starts true and is only ever cleared, so after one failed lookup no later rule
		// in the loop is saved, and no success message or refresh follows.
		boolean updateSucceeded = true;
		QFilter[] filters = {new QFilter("id","=",pkValue)};
        DynamicObject dynamicObject = ORM.create().queryOne("ct_botp_crlist", LISTHYPERLINK_SELECT_FIELDS, filters);
        String sourcetenant = dynamicObject.getString(KEY_SOURCE_TENANT);
        String sourcedatacenter = dynamicObject.getString(KEY_SOURCE_DATACENTER);
        String sourceentitynumber = dynamicObject.getString("sourceentitynumber");
        String targettenant = dynamicObject.getString(KEY_TARGET_TENANT);
        String targetdatacenter = dynamicObject.getString(KEY_TARGET_DATACENTER);
        String targetentitynumber = dynamicObject.getString("targetentitynumber");
        // Loads every rule metadata sharing this source/target tenant, data center and entity
        // combination, so one click can update several rules, not only the selected one.
        List<CtConvertRuleMetadata> list = CtConvertMetaServiceHelper.loadMetas(sourcetenant, sourcedatacenter, sourceentitynumber, targettenant, targetdatacenter, targetentitynumber);
        // Each side's display name comes from one open API call made before the loop; a null
        // result fails every rule for that side.
        MainEntityTypeDto sourceDto = getMainEntityType(sourcetenant, sourcedatacenter, sourceentitynumber);
        MainEntityTypeDto targetDto = getMainEntityType(targettenant, targetdatacenter, targetentitynumber);
        
        // For example, with two rules and a null target dto, both rules get their source names
        // set, but neither is saved and two target error notifications are shown, one per rule id.
        for (CtConvertRuleMetadata metadata : list) {
			CtConvertRuleElement ruleElement = metadata.getRuleElement();
			if(sourceDto != null) {
				ruleElement.setSourceEntityName(new LocaleString(sourceDto.getDisplayName()));
			}else {
				updateSucceeded = false;
				this.getView().showErrorNotification(String.format(ResManager.loadKDString("规则[%1$s]更新源单信息失败。","CtConvertRuleListPlugin_3", BOS_CTBOTP_FORMPLUGIN, new Object[0]),ruleElement.getId()));
			}
			if(targetDto != null) {
				ruleElement.setTargetEntityName(new LocaleString(targetDto.getDisplayName()));
			}else {
				updateSucceeded = false;
				this.getView().showErrorNotification(String.format(ResManager.loadKDString("规则[%1$s]更新目标单信息失败。","CtConvertRuleListPlugin_4", BOS_CTBOTP_FORMPLUGIN, new Object[0]),ruleElement.getId()));
			}
			if(updateSucceeded) {
				CtConvertMetaServiceHelper.save(metadata);
			}
		}
        if(updateSucceeded) {
        	this.getView().showSuccessNotification(ResManager.loadKDString("更新单据信息成功。","CtConvertRuleListPlugin_5", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
        	this.refreshView();
        }
	}
	
	/**
	 * Does nothing without a chosen path or with an empty selection; otherwise each selected rule
	 * gets the path number, is saved, and then has its tenant info written through
	 * updateTenantInfo, in that order.
	 */
	private void tenantModify(ListSelectedRowCollection selectedRows, DynamicObject tenantPath) {
		if(tenantPath == null || selectedRows.size() == 0) {
			return;
		}
		Object[] pkValves = selectedRows.getPrimaryKeyValues();
		// The primary keys are copied into a String array for batchLoadMeta; this toArray call
		// requires every key to already be a String, otherwise it throws ArrayStoreException.
		String[] ids=Arrays.asList(pkValves).toArray(new String[0]);
		List<CtConvertRuleMetadata> list = CtConvertMetaServiceHelper.batchLoadMeta(ids, false);
		// Only the tenant path's number is stored on the rule.
		String tenantPathNumber = tenantPath.getString("number");
		for (CtConvertRuleMetadata metadata : list) {
			CtConvertRuleElement ruleElement = metadata.getRuleElement();
			ruleElement.setTenantPath(tenantPathNumber);
			CtConvertMetaServiceHelper.save(metadata);
			updateTenantInfo(metadata);
		}
		this.getView().showSuccessNotification(ResManager.loadKDString("更新租户信息成功。","CtConvertRuleListPlugin_6", BOS_CTBOTP_FORMPLUGIN, new Object[0]));
    	this.refreshView();
	}
	
	private void refreshView() {
		// Casts the view to ListView so the list rows can be reloaded after an update.
		ListView listView = (ListView) this.getView();
		listView.refresh();
	}
	
	/**
     * 获取对方单据实体主对象
     * @param tenant
     * @param accountId
     * @param entityNumber
     * @return
     */
    public MainEntityTypeDto getMainEntityType(String tenant , String accountId , String entityNumber){
        // 获取语言
        String localeId = RequestContext.get().getLang().toString();
        // Requests the entity by number in the current request language; the two false flags are
        // passed to CtMainEntityTypeReq as they stand.
        CtMainEntityTypeReq mainEntityTypeReq = new CtMainEntityTypeReq(entityNumber, false, false, localeId);
        // 调用开放接口
        String result = CtBotpApiUtils.post(tenant , accountId , CtApiUrlEnum.GETMAINENTITYINFO , SerializationUtils.toJsonString(mainEntityTypeReq));
        // A blank response, a false status or an errorCode other than "0" all yield null, which
        // updateInfo treats as a failed lookup.
        if(StringUtils.isNotBlank(result)){
            Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
            // Expects both status and errorCode keys in the response, since status is read through
            // toString and errorCode is compared to the string "0".
            if(Boolean.parseBoolean(openApiResult.get("status").toString()) && openApiResult.get("errorCode").equals("0")){
                // The data part is also cached as JSON in the page cache under the entity number,
                // then turned into MainEntityTypeDto by a second JSON round trip.
                this.getPageCache().put(entityNumber,SerializationUtils.toJsonString(openApiResult.get("data")));
                return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(openApiResult.get("data")), MainEntityTypeDto.class);
            }
        }
        return null;
    }
    /**
     * 更新租户信息
     * @param metadata
     */
    private void updateTenantInfo(CtConvertRuleMetadata metadata ) {
    	// Delegates writing the rule's tenant information to CtConvertRuleMetaDaoPlugin.
    	CtConvertRuleMetaDaoPlugin.saveTenantInfo(metadata);
    }
    
    /**
     * 更新继承的租户信息
     * @param meta
     */
    private void updateInheritTenantInfo(CtConvertRuleMetadata meta) {
		// Finds the rules whose FParentId is this rule's id, whose FType is "2" and whose tenant
		// path is a single space, and writes tenant info for each of them.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("SELECT FID ");
		sBuilder.append("FROM T_CTBOTP_ConvertRule ");
		sBuilder.append("WHERE FParentId = ? and FType = ? and FTenantPath = ' ' ");
		SqlParameter[] params = new SqlParameter[2];
		params[0] = new SqlParameter(":FParentId", Types.VARCHAR, meta.getId());
		params[1] = new SqlParameter(":FType", Types.CHAR, "2");
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> ids = new ArrayList<>(10);
                while (rs.next()){
                	String id = rs.getString("FID");
                	ids.add(id);
                }
                return ids;
            }
        };
		// Runs on the base route; the handler collects the FID values in result order.
		List<String> ruleIds = DB.query(DBRoute.base, sBuilder.toString(), params, action);
		if(ruleIds.isEmpty()) {
			return;
		}
		for (String ruleId : ruleIds) {
			// Reuses the same metadata object, resetting its id to each found rule before saving
			// tenant info, so after the loop meta carries the last found id rather than its own.
			meta.setId(ruleId);
			updateTenantInfo(meta);
		}
	}
}
