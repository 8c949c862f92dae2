// Stand-in for the host platform's picture property (a "picture" field of a metadata file).
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PictureProp extends DynamicProperty {
    public PictureProp() {
        this(null, null);
    }

    public PictureProp(String name, JSONObject config) {
        super(name, config);
    }
}
