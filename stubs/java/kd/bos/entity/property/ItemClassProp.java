// Stand-in for the host platform's multi-type base-data property (an "itemclass" field; "typeprop" names its type field).
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;

public class ItemClassProp extends BasedataProp {
    public ItemClassProp() {
        this(null, null);
    }

    public ItemClassProp(String name, JSONObject config) {
        super(name, config);
    }

    /** The field that holds the number of the referenced entity. */
    public String getTypePropName() {
        return config.getString("typeprop");
    }
}
