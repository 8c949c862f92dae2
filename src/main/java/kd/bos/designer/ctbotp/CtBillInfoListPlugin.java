/*
 * Handles the list toolbar's main data check. It loads the record behind the first selected row
 * from ct_botp_billinfos and copies its tenant, account and bill fields into DistributionSchemeDto
 * objects. It stamps each loaded record with the current time and user and saves it. Then it opens
 * the main data check form as a modal dialog, passing the DTO list as JSON.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.dto.DistributionSchemeDto;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class CtBillInfoListPlugin extends AbstractListPlugin {
    private static  Log log = LogFactory.getLog(CtBillInfoListPlugin.class);

    private static final String MAINDATA_CHECK = "maindatacheck";
    private static final String FORMID_MAINDATACHECK = "ct_botp_maindatacheck";
    /**
     * These columns are loaded so the DTO fields can be read. checkdate and modifier are among
     * them so the same objects can be stamped and saved back.
     */
    private static final String LISTHYPERLINK_SELECT_FIELDS = "id,tenantcode,accountnumber,acccountid,billnumber,checkdate,modifier";
    private static final String  BOS_CTBOTP_FORMPLUGIN = "bos-ctbotp-formplugin";
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String barItemKey = evt.getItemKey();
        // The item key is compared ignoring case. Any other toolbar item gets only the base class
        // handling.
        if(barItemKey.equalsIgnoreCase(MAINDATA_CHECK)){
            // When no row is selected, a tip is shown and nothing is queried, saved or opened.
            if (getSelectedRows().size() == 0) {
                getView().showTipNotification(ResManager.loadKDString("请选择数据。", "CtConvertRuleListPlugin_2", BOS_CTBOTP_FORMPLUGIN));
                return;
            }

            // Only the primary key of the first selected row is used. With several rows selected,
            // the rest are ignored and the loop runs once for each record matching that id.
            QFilter[] filters = new QFilter[]{new QFilter("id", "=", getSelectedRows().get(0).getPrimaryKeyValue()) };
            DynamicObjectCollection collection = ORM.create().query("ct_botp_billinfos",
                    LISTHYPERLINK_SELECT_FIELDS, filters);
            List<DistributionSchemeDto> dtoList = new ArrayList<>(collection.size());
            for (DynamicObject dynamicObject : collection) {
                DistributionSchemeDto dto = new DistributionSchemeDto();
                String tenantCode = dynamicObject.getString("tenantcode");
                String accountNumber = dynamicObject.getString("accountnumber");
                String acccountId = dynamicObject.getString("acccountid");
                String billNumber = dynamicObject.getString("billnumber");
                dto.setTenantCode(tenantCode);
                dto.setAccountNumber(accountNumber);
                dto.setAcccountId(acccountId);
                // The bill number is carried in the DTO's entity id field.
                dto.setEntityId(billNumber);
                dtoList.add(dto);
                // 修改时间与操作人
                dynamicObject.set("checkdate", new Date());
                dynamicObject.set("modifier",RequestContext.get().getCurrUserId());
                // Each record is saved inside the loop, right after it is stamped, so the save
                // happens before the check form opens.
                SaveServiceHelper.update(dynamicObject);
            }
            // 打开主数据检查页面
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId(FORMID_MAINDATACHECK);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            // The check form receives the DTOs only as a JSON string under the custom parameter
            // "dtoList".
            showParameter.getCustomParams().put("dtoList", SerializationUtils.toJsonString(dtoList));
            getView().showForm(showParameter);
        }
    }

}
