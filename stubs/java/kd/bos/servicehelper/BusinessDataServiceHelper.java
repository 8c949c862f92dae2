// Stand-in for the host platform's business data service: loads records through stub.Orm (the cache reads the database).
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Every selectFields argument is ignored here, so records come back with all their fields, unlike
 * the platform helper, which loads only the listed fields.
 */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return stub.Orm.load(entity, filters, null, 0).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return stub.Orm.load(entity, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return toMap(stub.Orm.load(entity, new QFilter[] {new QFilter("id", "in", pks)}, null, 0));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        return toMap(stub.Orm.load(entity, filters, null, 0));
    }

    public static Map<Object, DynamicObject> loadFromCache(MainEntityType type, QFilter[] filters) {
        return toMap(stub.Orm.load(type, filters, null, 0));
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        List<DynamicObject> rows = stub.Orm.load(entity, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(stub.Orm.type(entity));
    }

    private static Map<Object, DynamicObject> toMap(List<DynamicObject> rows) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            map.put(row.getPkValue(), row);
        }
        return map;
    }
}
