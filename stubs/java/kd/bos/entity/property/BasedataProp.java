// Stand-in for the host platform's base-data reference property.
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    public BasedataProp() {
        this(null, null);
    }

    public BasedataProp(String name, JSONObject config) {
        super(name, config);
    }

    /** The number of the referenced entity. */
    public String getBaseEntityId() {
        return config.getString("entity");
    }

    public void setBaseEntityId(String entity) {
        config.put("entity", entity);
    }

    /** The referenced entity's type. */
    public kd.bos.entity.MainEntityType getComplexType() {
        return stub.Meta.entityType(getBaseEntityId());
    }

    /** The column holds the referenced record's primary key. */
    @Override
    public String getSqlType() {
        kd.bos.entity.MainEntityType ref = stub.Meta.entityType(getBaseEntityId());
        return ref == null ? "BIGINT" : ref.getPrimaryKey().getSqlType();
    }

    @Override
    public Object convert(Object value) {
        return value;
    }
}
