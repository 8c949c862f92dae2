/*
 * Lets the user choose a tenant path plus a source and a target bill for a new cross-tenant
 * conversion path. Clicking the source or target field opens the ct_botp_tenant_entity list for
 * that side's tenant and account. closedCallBack receives the chosen entity DTO, caches its JSON
 * in the page cache and shows its name in the field. Changing the tenant path empties both bill
 * fields. OK checks the three fields and returns the tenant path and both cached DTOs to the
 * parent form, then closes it.
 */
package kd.bos.designer.ctbotp;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.dto.CtBotpEntityDto;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;

/**
 * 编辑租户间转换路线
 */
public class CtNewConvertPathEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";

    private static final String KEY_OK = "btnok";
    private static final String KEY_TENANTPATH = "ftenantpath";
    private static final String KEY_SOURCE_BILL = "fsourcebill";
    private static final String KEY_TARGET_BILL = "ftargetbill";
    /**
     * Form id of the entity list opened to pick a bill from one tenant and account.
     */
    private static final String FORMID_ENTITY_LIST = "ct_botp_tenant_entity";

    /**
     * Page-cache keys holding the chosen DTOs as JSON; the same strings are used as keys of the
     * map returned to the parent.
     */
    private static final String CACHEID_SOURCEBILLDTO = "SourceBillDto";
    private static final String CACHEID_TARGETBILLDTO = "TargetBillDto";

    /**
     * The two bill fields and the OK button all report to click, which tells them apart by control
     * key.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        TextEdit sbill = getView().getControl(KEY_SOURCE_BILL);
        sbill.addClickListener(this);
        TextEdit tbill = getView().getControl(KEY_TARGET_BILL);
        tbill.addClickListener(this);
        Button bth = getView().getControl(KEY_OK);
        bth.addClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // When a path is selected it is loaded again by its number, and the source and target
        // tenants below are read from that loaded object.
        DynamicObject tenantPath = (DynamicObject) getModel().getValue(KEY_TENANTPATH);
        if (tenantPath != null) {
            tenantPath = CtTenantPathUtils.getTenantPath(tenantPath.getString("number"));
        }
        // Keys are compared ignoring case; each field's key is also the action id of its close
        // callback.
        if (key.equalsIgnoreCase(KEY_SOURCE_BILL)) {
            // These stay null without a tenant path, and showTenantEntityObjList then shows an
            // error instead of opening the list.
            String sourceTenantCode = null;
            String sourceAccountId = null;
            if (tenantPath != null) {
                DynamicObject sourceTenant = (DynamicObject) tenantPath.get("sourcetenant");
                sourceTenantCode = sourceTenant.getString("tenantid");
                sourceAccountId = sourceTenant.getString("accountid");
            }
            showTenantEntityObjList(sourceTenantCode, sourceAccountId, KEY_SOURCE_BILL);
        } else if (key.equalsIgnoreCase(KEY_TARGET_BILL)) {
            String targetTenantCode = null;
            String targetAccountId = null;
            if (tenantPath != null) {
                DynamicObject targetTenant = (DynamicObject) tenantPath.get("targettenant");
                targetTenantCode = targetTenant.getString("tenantid");
                targetAccountId = targetTenant.getString("accountid");
            }
            showTenantEntityObjList(targetTenantCode, targetAccountId, KEY_TARGET_BILL);
        } else if (key.equalsIgnoreCase(KEY_OK)) {
            returnToParent();
        }
    }

    /**
     * A blank tenant or account stops here with an error; otherwise the list opens in a new main
     * tab with the tenant, the account and this form's app id for the rights check.
     */
    private void showTenantEntityObjList(String tenant, String accountId, String actionId) {
        if (StringUtils.isBlank(tenant) || StringUtils.isBlank(accountId)) {
            getView().showErrorNotification(ResManager.loadKDString("请先选择租户路线。",
                "CtNewConvertPathEdit_0", BOS_CTBOTP_PLUGIN));
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_ENTITY_LIST);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("tenant", tenant);
        showParameter.setCustomParam("accountId", accountId);
        showParameter.getCustomParams().put("checkRightAppId", getView().getFormShowParameter().getAppId());
        // The action id tells closedCallBack which field, source or target, the returned DTO
        // belongs to.
        CloseCallBack callBack = new CloseCallBack(this, actionId);
        showParameter.setCloseCallBack(callBack);
        getView().showForm(showParameter);
    }

    /**
     * Checks the tenant path, then the source, then the target; the first empty one shows its
     * error and nothing is returned.
     */
    private void returnToParent() {
        DynamicObject tenantPath = (DynamicObject) getModel().getValue(KEY_TENANTPATH);
        if (tenantPath == null) {
            getView().showErrorNotification(
                ResManager.loadKDString("请选择租户路线。", "CtNewConvertPathEdit_1", BOS_CTBOTP_PLUGIN));
            return;
        }

        String srcBill = (String) getModel().getValue(KEY_SOURCE_BILL);
        if (StringUtils.isBlank(srcBill)) {
            getView().showErrorNotification(
                ResManager.loadKDString("请选择源单。", "CtNewConvertPathEdit_2", BOS_CTBOTP_PLUGIN));
            return;
        }
        String tgtBill = (String) getModel().getValue(KEY_TARGET_BILL);
        if (StringUtils.isBlank(tgtBill)) {
            getView().showErrorNotification(
                ResManager.loadKDString("请选择目标单。", "CtNewConvertPathEdit_4", BOS_CTBOTP_PLUGIN));
            return;
        }

        // A DTO stays null when nothing is cached under its key; the parent receives that null.
        CtBotpEntityDto sourceBillDto = null;
        CtBotpEntityDto targetBillDto = null;

        String sourceDtoJson = getPageCache().get(CACHEID_SOURCEBILLDTO);
        if (StringUtils.isNotBlank(sourceDtoJson)) {
            sourceBillDto = SerializationUtils.fromJsonString(sourceDtoJson, CtBotpEntityDto.class);
        }
        String targetDtoJson = getPageCache().get(CACHEID_TARGETBILLDTO);
        if (StringUtils.isNotBlank(targetDtoJson)) {
            targetBillDto = SerializationUtils.fromJsonString(targetDtoJson, CtBotpEntityDto.class);
        }

        // Keys expected by the parent: SourceBillDto, TenantPath and TargetBillDto.
        Map<String, Object> returnParams = new HashMap<String, Object>();
        returnParams.put("SourceBillDto", sourceBillDto);
        returnParams.put("TenantPath", tenantPath);
        returnParams.put("TargetBillDto", targetBillDto);
        // The data is handed to the parent before the form closes.
        getView().returnDataToParent(returnParams);
        getView().close();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        CtBotpEntityDto dto = (CtBotpEntityDto) closedCallBackEvent.getReturnData();
        if (actionId.equalsIgnoreCase(KEY_SOURCE_BILL) && dto != null) {
            getPageCache().put(CACHEID_SOURCEBILLDTO, SerializationUtils.toJsonString(dto));
            getModel().setValue(KEY_SOURCE_BILL, dto.getName());
        } else if (actionId.equalsIgnoreCase(KEY_TARGET_BILL) && dto != null) {
            getPageCache().put(CACHEID_TARGETBILLDTO, SerializationUtils.toJsonString(dto));
            getModel().setValue(KEY_TARGET_BILL, dto.getName());
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {

    }

    /**
     * A new tenant path means new source and target tenants, so both bill fields are emptied and
     * must be chosen again.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        if (KEY_TENANTPATH.equalsIgnoreCase(key)) {
            getModel().setValue(KEY_SOURCE_BILL, "");
            getModel().setValue(KEY_TARGET_BILL, "");
        }
    }
}
