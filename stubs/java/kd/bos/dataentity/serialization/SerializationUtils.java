// Stand-in for the host platform's JSON serialization, on fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class SerializationUtils {
    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static <T> T fromJsonString(String json, Class<T> cls) {
        return JSON.parseObject(json, cls, Feature.SupportNonPublicField);
    }

    @SuppressWarnings("unchecked")
    public static <T> T fromJsonStringToList(String json, Class<?> cls) {
        return (T) JSON.parseArray(json, cls);
    }
}
