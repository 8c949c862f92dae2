// Stand-in for the host platform's DC JSON serializer: writes the object's properties with fastjson.
package kd.bos.dataentity.serialization;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.dataentity.entity.LocaleString;

public class DcJsonSerializer {
    private final DcBinder binder;
    private boolean localeValueFull;

    public DcJsonSerializer(DcBinder binder) {
        this.binder = binder;
    }

    /** True writes every language of a LocaleString; false only its current value. */
    public void setIsLocaleValueFull(boolean localeValueFull) {
        this.localeValueFull = localeValueFull;
    }

    /** The object as JSON; base (an object to write the difference against) is not used here. */
    public String serializeToString(Object obj, Object base) {
        ValueFilter locale = (owner, name, value) -> !localeValueFull && value instanceof LocaleString
                ? ((LocaleString) value).getLocaleValue() : value;
        return JSON.toJSONString(obj, new SerializeFilter[] {locale}, SerializerFeature.DisableCircularReferenceDetect);
    }

    public Map<String, Object> serializeToMap(Object obj, Object base) {
        return JSON.parseObject(serializeToString(obj, base));
    }
}
