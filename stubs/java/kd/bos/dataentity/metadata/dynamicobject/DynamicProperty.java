// Stand-in for the host platform's data property: one field of a metadata file, with its type and column.
package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;
import java.math.BigDecimal;
import java.util.Date;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    protected final String name;
    protected final String type;
    protected final String column;
    protected final JSONObject config;

    public DynamicProperty() {
        this(null, null);
    }

    public DynamicProperty(String name, JSONObject config) {
        this.name = name;
        this.config = config == null ? new JSONObject() : config;
        this.type = this.config.getString("type") == null ? "text" : this.config.getString("type");
        this.column = this.config.getString("column") == null ? "F" + name : this.config.getString("column");
    }

    @Override
    public String getName() {
        return name;
    }

    /** The caption of the field (metadata "name"; else its key). */
    public kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(config.getString("name") == null ? name : config.getString("name"));
    }

    /** The field type of the metadata file: text, integer, long, decimal, date, boolean, combo, basedata, ... */
    public String getType() {
        return type;
    }

    public String getAlias() {
        return column;
    }

    public JSONObject getConfig() {
        return config;
    }

    @Override
    public Object getValue(DynamicObject obj) {
        return obj.get(name);
    }

    @Override
    public void setValueFast(DynamicObject obj, Object value) {
        obj.set(name, value);
    }

    /** The SQL column type of the field. */
    public String getSqlType() {
        switch (type) {
            case "integer": return "INT";
            case "long": return "BIGINT";
            case "decimal": return "DECIMAL(23,10)";
            case "date": return "TIMESTAMP";
            case "boolean": return "BOOLEAN";
            case "largetext": return "CLOB";
            default: return "VARCHAR(4000)";
        }
    }

    /** Converts a value given by a caller or read from the database to the field's type. */
    public Object convert(Object value) {
        if (value == null || value instanceof DynamicObject) {
            return value;
        }
        try {
            switch (type) {
                case "integer": return value instanceof Integer ? value : Integer.valueOf(value.toString().trim());
                case "long": return value instanceof Long ? value : Long.valueOf(value.toString().trim());
                case "decimal": return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
                case "boolean": return value instanceof Boolean ? value : Boolean.valueOf("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
                case "date": return value instanceof Date ? value : value instanceof Number ? new java.sql.Timestamp(((Number) value).longValue())
                        : java.sql.Timestamp.valueOf(value.toString());
                case "text": case "combo": case "largetext": case "multilang":
                    return value instanceof java.sql.Clob ? ((java.sql.Clob) value).getSubString(1, (int) ((java.sql.Clob) value).length()) : value.toString();
                default: return value;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad value for " + name + ": " + value, e);
        }
    }
}
