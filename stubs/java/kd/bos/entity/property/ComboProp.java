// Stand-in for the host platform's combo property (a "combo" field of a metadata file, with its items).
package kd.bos.entity.property;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    public ComboProp() {
        this(null, null);
    }

    public ComboProp(String name, JSONObject config) {
        super(name, config);
    }

    /** The items of the field ("items": {value: caption}), in file order. */
    public List<ValueMapItem> getComboItems() {
        List<ValueMapItem> items = new ArrayList<>();
        JSONObject map = config.getJSONObject("items");
        if (map != null) {
            map.forEach((value, caption) -> items.add(new ValueMapItem(value, new LocaleString(String.valueOf(caption)))));
        }
        return items;
    }
}
