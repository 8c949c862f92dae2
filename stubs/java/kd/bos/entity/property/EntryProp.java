// Stand-in for the host platform's entry property: a collection of rows of an entry type.
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;

public class EntryProp extends DynamicProperty {
    private final EntryType itemType;

    public EntryProp(String name, EntryType itemType) {
        super(name, new JSONObject());
        this.itemType = itemType;
    }

    public EntryType getItemType() {
        return itemType;
    }

    @Override
    public Object getValue(DynamicObject obj) {
        return obj.getDynamicObjectCollection(name);
    }
}
