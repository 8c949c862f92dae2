// Stand-in for the host platform's metadata store: design-time metadata read from the metadata files.
package kd.bos.metadata.dao;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import stub.Meta;

public final class MetadataDao {
    private MetadataDao() {
    }

    /** The design metadata of an entity (its metadata file as items), or null where there is none. */
    public static Object readMeta(String id, MetaCategory category) {
        JSONObject file = Meta.file(id);
        if (file == null) {
            return null;
        }
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(item("BillEntity", id, file.getString("name"), null, file.getString("table")));
        addFields(items, file.getJSONObject("fields"), "");
        JSONObject entries = file.getJSONObject("entries") == null ? new JSONObject() : file.getJSONObject("entries");
        for (String entry : entries.keySet()) {
            items.add(item("EntryEntity", entry, entry, id, entries.getJSONObject(entry).getString("table")));
            addFields(items, entries.getJSONObject(entry).getJSONObject("fields"), entry);
        }
        return EntityMetadataUtil.getEntityMetadata(items);
    }

    /** The master of an extension entity (metadata key "masterid"); null for an entity of its own. */
    public static String getMasterId(String id) {
        JSONObject file = Meta.file(id);
        return file == null ? null : file.getString("masterid");
    }

    /** The number of the entity with the id (an entity's id is its number here). */
    public static String getNumberById(Object id) {
        return String.valueOf(id);
    }

    /** Deploys a deploy file; a convert rule's goes to the convert rules' store (the rule designer's) through its reader. */
    public static void deployMetadata(String xml, Object metadata, Object options) {
        if (xml.contains("<DesignConvertRuleMeta>")) {
            kd.bos.metadata.ctbotp.CtMetadataDao.deployCtConvertRule(xml);
        }
    }

    /** The deploy files of a convert rule: those of the rule designer's store. */
    public static List<kd.bos.metadata.deploy.DeployFile> getConvertRuleDeployFile(String id) {
        return kd.bos.metadata.ctbotp.CtMetadataDao.getCtConvertRuleDeployFile(id);
    }

    /** The deploy files of a write-back rule: none, none are kept here. */
    public static List<kd.bos.metadata.deploy.DeployFile> getWriteBackRuleDeployFile(String id) {
        return new ArrayList<>();
    }

    /** The deploy files of other design metadata: none, none are kept here. */
    public static List<kd.bos.metadata.deploy.DeployFile> getCustMetadataDeployFile(String id, kd.bos.dataentity.metadata.IDataEntityType type,
            kd.bos.dataentity.metadata.IDataEntityType langType, String suffix) {
        return new ArrayList<>();
    }

    private static void addFields(List<Map<String, Object>> items, JSONObject fields, String parentId) {
        for (String key : fields == null ? new ArrayList<String>() : fields.keySet()) {
            String type = fields.getJSONObject(key).getString("type");
            String name = fields.getJSONObject(key).getString("name");
            items.add(item("decimal".equals(type) ? "DecimalField" : "integer".equals(type) ? "IntegerField" : "long".equals(type)
                    ? "BigIntField" : "Field", key, name == null ? key : name, parentId, null));
        }
    }

    private static Map<String, Object> item(String type, String id, String name, String parentId, String table) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("_Type_", type);
        item.put("Id", id);
        item.put("Key", id);
        item.put("Name", name);
        item.put("ParentId", parentId);
        item.put("TableName", table);
        return item;
    }
}
