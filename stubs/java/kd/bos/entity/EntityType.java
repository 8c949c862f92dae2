// Stand-in for the host platform's entity type.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {
    public EntityType() {
    }

    public EntityType(String name) {
        super(name);
    }

    /** Adds a property made at run time. */
    public void registerSimpleProperty(kd.bos.dataentity.metadata.IDataEntityProperty prop) {
        addProperty(prop);
    }
}
