// Stand-in for the host platform's dynamic entity type: the properties of a head or an entry and its table.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {
    protected String name;
    protected String table;
    protected DynamicProperty primaryKey;
    protected DynamicObjectType parent;
    protected final Map<String, IDataEntityProperty> properties = new LinkedHashMap<>();

    public DynamicObjectType() {
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return table;
    }

    public void setAlias(String table) {
        this.table = table;
    }

    public Map<String, IDataEntityProperty> getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) properties.get(name);
    }

    public IDataEntityProperty findProperty(String name) {
        return properties.get(name);
    }

    public void addProperty(IDataEntityProperty prop) {
        properties.put(prop.getName(), prop);
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(DynamicProperty primaryKey) {
        this.primaryKey = primaryKey;
        addProperty(primaryKey);
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    public void setParent(DynamicObjectType parent) {
        this.parent = parent;
    }
}
