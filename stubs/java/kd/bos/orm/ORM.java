// Stand-in for the host platform's ORM entry point: queries records through stub.Orm.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
    }

    /** The records that match the filters (all their fields, whatever is selected). */
    public DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(stub.Orm.type(entity));
        rows.addAll(stub.Orm.load(entity, filters, null, 0));
        return rows;
    }

    /** The first record that matches the filters, or null. */
    public DynamicObject queryOne(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = stub.Orm.load(entity, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The selected fields ("a,b"; a reference gives its id) of the records that match the filters. */
    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : stub.Orm.load(entity, filters, null, 0)) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                Object value = obj.get(field.trim());
                values.put(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(new Row(values));
        }
        return DataSet.of(rows);
    }
}
