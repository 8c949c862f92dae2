// Stand-in for the host platform's system parameters: a bill's parameters are the "billparameter" object of its metadata file.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import com.alibaba.fastjson.JSONObject;

public class SystemParamServiceHelper {
    public static Map<String, Object> loadBillParameterObjectFromCache(String entityNumber) {
        JSONObject file = stub.Meta.file(entityNumber);
        return file == null || file.getJSONObject("billparameter") == null ? new HashMap<>() : file.getJSONObject("billparameter");
    }
}
