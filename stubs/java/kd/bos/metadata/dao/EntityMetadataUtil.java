// Stand-in for the host platform's builder of design-time metadata from the designer's item maps.
package kd.bos.metadata.dao;

import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.commonfield.BigIntField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.IntegerField;

public final class EntityMetadataUtil {
    private EntityMetadataUtil() {
    }

    /**
     * Items as maps with "_Type_", "Id", "Key", "Name", "ParentId", "TableName" (and "ModelType" on the main entity):
     * a type ending in "Entity" is the main entity when it has no parent, else an entry; DecimalField, IntegerField
     * and BigIntField are decimal fields; other types are plain items.
     */
    public static EntityMetadata getEntityMetadata(List<Map<String, Object>> maps) {
        EntityMetadata meta = new EntityMetadata();
        for (Map<String, Object> map : maps) {
            String type = String.valueOf(map.get("_Type_"));
            String parentId = (String) map.get("ParentId");
            EntityItem<?> item;
            if (type.endsWith("Entity")) {
                Entity<?, ?> entity = parentId == null || parentId.isEmpty() ? new MainEntity() : new Entity<Object, Object>();
                entity.setTableName((String) map.get("TableName"));
                item = entity;
                if (entity instanceof MainEntity) {
                    meta.setModelType((String) map.get("ModelType"));
                }
            } else {
                item = "DecimalField".equals(type) ? new DecimalField() : "IntegerField".equals(type) ? new IntegerField()
                        : "BigIntField".equals(type) ? new BigIntField() : new EntityItem<Object>();
            }
            item.setId((String) map.get("Id"));
            item.setKey((String) map.get("Key"));
            item.setName(new LocaleString(String.valueOf(map.get("Name"))));
            item.setParentId(parentId);
            meta.getItems().add(item);
        }
        return meta;
    }
}
