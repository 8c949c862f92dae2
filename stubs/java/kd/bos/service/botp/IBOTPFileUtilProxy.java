// Stand-in for the host platform's rule-file proxy: the SVN login form checks rules in through the proxy of their type (java.util.ServiceLoader).
package kd.bos.service.botp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public interface IBOTPFileUtilProxy {
    String getConvertRuleType();

    String getWriteBackRuleType();

    String getBalanceUpdateType();

    JSONObject chickInRule(String type, JSONObject svnMsg, JSONArray idsArray, String bizAppId);
}
