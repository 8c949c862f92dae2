// Stand-in for the host platform's attachment property (an "attachment" field of a metadata file).
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class AttachmentProp extends DynamicProperty {
    public AttachmentProp() {
        this(null, null);
    }

    public AttachmentProp(String name, JSONObject config) {
        super(name, config);
    }
}
