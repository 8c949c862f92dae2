// Stand-in for the host platform's main entity type, built from a metadata file (see stub.Meta).
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private LocaleString displayName;
    private JSONObject config = new JSONObject();
    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The whole metadata file. */
    public JSONObject getConfig() {
        return config;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }

    /** The number of the app the entity belongs to (metadata "bizapp"). */
    public String getBizAppNumber() {
        return config.getString("bizapp");
    }

    /** The database route of the entity's app (every route leads to the tenant's database). */
    public String getDBRouteKey() {
        return getBizAppNumber();
    }

    /** The head and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    /** The fields of the head and the entries, by name (the head's win). */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        for (EntityType entity : allEntities.values()) {
            entity.getProperties().forEach((name, prop) -> {
                if (!(prop instanceof EntryProp)) {
                    fields.putIfAbsent(name, prop);
                }
            });
        }
        return fields;
    }

    /** A copy whose head and entries take new properties without changing this type. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        MainEntityType copy = new MainEntityType(name);
        copy.setAlias(table);
        copy.setConfig(config);
        copy.setDisplayName(displayName);
        copy.setPrimaryKey(primaryKey);
        for (IDataEntityProperty prop : properties.values()) {
            if (prop instanceof EntryProp) {
                EntryType old = ((EntryProp) prop).getItemType();
                EntryType entry = new EntryType(old.getName());
                entry.setAlias(old.getAlias());
                entry.setParent(copy);
                old.getProperties().values().forEach(entry::addProperty);
                entry.setPrimaryKey(old.getPrimaryKey());
                copy.addProperty(new EntryProp(prop.getName(), entry));
                copy.getAllEntities().put(prop.getName(), entry);
            } else {
                copy.addProperty(prop);
            }
        }
        return copy;
    }

    /** This type with only the given head properties and the primary key: loads and saves touch only those. */
    public MainEntityType getSubEntityType(Collection<String> names) {
        MainEntityType sub = new MainEntityType(name);
        sub.setAlias(table);
        sub.setConfig(config);
        sub.setDisplayName(displayName);
        sub.setPrimaryKey(primaryKey);
        for (String n : names) {
            if (properties.containsKey(n)) {
                sub.addProperty(properties.get(n));
            }
        }
        return sub;
    }
}
