// Stand-in for the host platform's main entity type, built from a metadata file (see stub.Meta).
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;
import java.util.LinkedHashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;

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

    /** The head and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }
}
