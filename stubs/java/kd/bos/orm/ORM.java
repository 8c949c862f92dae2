// Stand-in for the host platform's ORM entry point: queries records through stub.Orm.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ORM {
    public static ORM create() {
        return new ORM();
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
