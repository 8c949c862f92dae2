package kd.bos.ctbotp.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ctbotp.sync.SyncLog;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.SaveServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * The sync logs of one side, stored in an entity whose fields are the log's properties in lower case.
 */
abstract class CtSyncLogStore {
    /**
     * This is the entity number that every load and save of this store uses. The subclass sets it
     * once.
     */
    private final String entity;

    CtSyncLogStore(String entity) {
        this.entity = entity;
    }

    /** The log with the id; null if there is none. */
    public SyncLog getSyncLogById(Long id) {
        List<SyncLog> logs = load(new QFilter[]{new QFilter("id", "=", id)});
        // When several rows match, only the first one the store returns is given back.
        return logs.isEmpty() ? null : logs.get(0);
    }

    /** The logs that match the filters. */
    public List<SyncLog> load(QFilter[] filters) {
        // There is no order and top is 0, so every matching row is returned in the order the store
        // gives them.
        return load(filters, null, 0);
    }

    /** The logs that match the filters in the order ("field [desc]", may be null), at most top (0: all). */
    public List<SyncLog> load(QFilter[] filters, String orderBy, int top) {
        List<SyncLog> logs = new ArrayList<>();
        for (DynamicObject row : BusinessDataServiceHelper.load(entity, "", filters, orderBy, top)) {
            // The row values are read back through JSON, so a SyncLog property is filled only when
            // a row value has the same name.
            logs.add(SerializationUtils.fromJsonString(SerializationUtils.toJsonString(row.getValues()), SyncLog.class));
        }
        return logs;
    }

    /** Stores a new log, created now, and gives it its id. */
    public void save(SyncLog log) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Each log property goes to the field with its name in lower case, e.g. "billNo" to
        // "billno".
        for (Map.Entry<String, Object> property : ((Map<String, Object>) JSON.toJSON(log)).entrySet()) {
            row.set(property.getKey().toLowerCase(), property.getValue());
        }
        // These are set after the copy, so they replace any createtime or updatestatuscount that
        // the log carried.
        row.set("createtime", TimeServiceHelper.now());
        row.set("updatestatuscount", 0);
        SaveServiceHelper.save(new DynamicObject[]{row});
        // The key of the saved row is written back into the log, so the caller sees the stored id.
        log.setId((Long) row.getPkValue());
    }
}
