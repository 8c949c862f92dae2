package kd.bos.service.ctbotp.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.CtTrackDataEntity;
import kd.bos.entity.ctbotp.CtTrackEntityField;
import kd.bos.entity.ctbotp.constants.CtApiUrlEnum;
import kd.bos.entity.ctbotp.tenant.TenantInfo;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * The tenant accounts this tenant knows: tenant code, account id and number, name and URL.
 */
public class CtBotpTenantUtils {

    private static final String ENTITY_TENANT = "ct_botp_tenant";

    /**
     * The tenant account record of the tenant code and account id; null if there is none.
     */
    public static DynamicObject getTenantInfoById(String tenantId, String accountId) {
        QFilter[] filters = {new QFilter("tenantid", "=", tenantId), new QFilter("accountid", "=", accountId)};
        return BusinessDataServiceHelper.loadSingleFromCache(ENTITY_TENANT, filters);
    }

    /**
     * The bill of another tenant account for display, asked of that tenant (GETTRACKDATAENTITY); throws its message
     * when it cannot answer.
     */
    public static CtTrackDataEntity getCtTrackDataEntity(String tenantCode, String accountId, String entityNumber, Long billId) {
        Map<String, Object> req = new LinkedHashMap<>();
        req.put("entityNumber", entityNumber);
        req.put("billId", billId);
        JSONObject answer = JSON.parseObject(CtBotpApiUtils.post(tenantCode, accountId, CtApiUrlEnum.GETTRACKDATAENTITY,
                SerializationUtils.toJsonString(req)), Feature.OrderedField);
        if (!answer.getBooleanValue("status")) {
            throw new KDBizException(answer.getString("message"));
        }
        return JSON.parseObject(answer.getString("data"), CtTrackDataEntity.class, Feature.OrderedField);
    }

    /**
     * The target side of GETTRACKDATAENTITY: the bill of this tenant account with its head fields and its entries'
     * rows, each value as text (a base data by its number).
     */
    public static CtTrackDataEntity loadCtTrackDataEntity(String entityNumber, Long billId) {
        DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache(entityNumber, new QFilter[]{new QFilter("id", "=", billId)});
        if (bill == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据%s不存在。", "CtBotpTenantUtils_0",
                    "bos-ctbotp-mservice"), billId));
        }
        return track(bill);
    }

    private static CtTrackDataEntity track(DynamicObject row) {
        CtTrackDataEntity data = new CtTrackDataEntity();
        for (IDataEntityProperty prop : row.getDataEntityType().getProperties().values()) {
            if (prop instanceof EntryProp) {
                List<CtTrackDataEntity> rows = new ArrayList<>();
                row.getDynamicObjectCollection(prop.getName()).forEach(entryRow -> rows.add(track(entryRow)));
                data.getEntityEntrys().put(prop.getName(), rows);
            } else if (prop != row.getDataEntityType().getPrimaryKey()) {
                Object value = row.get(prop.getName());
                CtTrackEntityField field = new CtTrackEntityField();
                field.setFieldKey(prop.getName());
                field.setName(((DynamicProperty) prop).getDisplayName().getLocaleValue());
                field.setValue(value instanceof DynamicObject ? ((DynamicObject) value).getString("number") : value == null ? null : String.valueOf(value));
                data.getFieldList().add(field);
            }
        }
        return data;
    }

    /**
     * The group tenant account (the record marked isgroup); blank codes if none is marked.
     */
    public static TenantInfo getGroupTenantInfo() {
        QFilter[] filters = {new QFilter("isgroup", "=", true)};
        DynamicObject tenant = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_TENANT, filters);
        if (tenant == null) {
            return new TenantInfo("", "");
        }
        return new TenantInfo(tenant.getString("tenantid"), tenant.getString("accountid"));
    }
}
