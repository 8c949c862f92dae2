// Stand-in for the host platform's data entity: the values of one record, by property name.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty prop : type.getProperties().values()) {
                if (prop instanceof EntryProp) {
                    values.put(prop.getName(), new DynamicObjectCollection(((EntryProp) prop).getItemType()));
                }
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Reads a property; "group.number" reads through a reference, and a name stored as is wins. */
    public Object get(String name) {
        // A name that is neither stored nor reachable through a reference gives null in this stub,
        // whereas the platform throws for a property that the object's type does not define.
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        return null;
    }

    /**
     * This stub stores any name, even one the type does not define, whereas the platform throws
     * for an undefined property.
     */
    public void set(String name, Object value) {
        DynamicProperty prop = type == null ? null : type.getProperty(name);
        values.put(name, prop == null ? value : prop.convert(value));
    }

    public Object getPkValue() {
        return get(type != null && type.getPrimaryKey() != null ? type.getPrimaryKey().getName() : "id");
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** The names of the values this object holds. */
    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(", ");
            }
            Object v = e.getValue();
            sb.append(e.getKey()).append('=');
            if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                sb.append(ref.get("number") != null ? ref.get("number") : ref.getPkValue());
            } else {
                sb.append(v);
            }
        }
        return sb.append('}').toString();
    }
}
