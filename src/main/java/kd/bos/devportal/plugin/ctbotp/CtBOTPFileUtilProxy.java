/*
 * Supplies the BOTP file service with the codes for convert, write-back and balance-update rules.
 * A check-in request is forwarded to a new CtBOTPFileUtil built for the requested type, and that
 * utility's JSON result is returned.
 */
package kd.bos.devportal.plugin.ctbotp;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.service.botp.IBOTPFileUtilProxy;

/**
 * 合同转换规则导入逻辑
 */
public class CtBOTPFileUtilProxy implements IBOTPFileUtilProxy {

    @Override
    public String getConvertRuleType() {
        return "ctcr";
    }

    @Override
    public String getWriteBackRuleType() {
        return "wb";
    }

    @Override
    public String getBalanceUpdateType() {
        return "bur";
    }

    @Override
    public JSONObject chickInRule(String type, JSONObject svnMsg, JSONArray idsArray, String bizAppId) {
        return new CtBOTPFileUtil(type).chickInRule(svnMsg, idsArray, bizAppId);
    }
}
