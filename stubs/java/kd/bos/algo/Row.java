// Stand-in for the host platform's data set row: the selected values by field name.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    /** The value of the index-th selected field, as text. */
    public String getString(int index) {
        Object value = values.values().toArray()[index];
        return value == null ? null : value.toString();
    }

    public Long getLong(int index) {
        Object value = values.values().toArray()[index];
        return value == null ? null : ((Number) value).longValue();
    }
}
