// Stand-in for the host platform's SVN login form: on OK it checks the rules of its params in through the rule-file proxy of their type.
package kd.bos.devportal.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.nio.file.Path;
import java.util.EventObject;
import java.util.ServiceLoader;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.service.botp.IBOTPFileUtilProxy;

public class SVNLoginPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    /** The working copy is the folder svn/&lt;app&gt; under the setting ctbotp.datadir; the repository is the folder svnurl. */
    @Override
    public void click(EventObject evt) {
        FormShowParameter param = getView().getFormShowParameter();
        String type = (String) param.getCustomParam("type");
        String bizAppId = (String) param.getCustomParam("bizappid");
        JSONObject svnMsg = new JSONObject();
        for (String key : new String[] {"username", "password", "svnurl"}) {
            svnMsg.put(key, getModel().getValue(key));
        }
        svnMsg.put("localpath", Path.of(System.getProperty("ctbotp.datadir", "target/data"), "svn", bizAppId).toString());
        for (IBOTPFileUtilProxy proxy : ServiceLoader.load(IBOTPFileUtilProxy.class)) {
            if (type.equals(proxy.getConvertRuleType())) {
                JSONObject result = proxy.chickInRule(type, svnMsg, JSON.parseArray((String) param.getCustomParam("ruleids")), bizAppId);
                if (result.get("error") != null) {
                    getView().showErrorNotification("签入失败：" + result.get("error"));
                } else {
                    getView().showSuccessNotification("签入成功，版本：r" + result.get("revision"));
                    getView().close();
                }
                return;
            }
        }
        getView().showErrorNotification("没有" + type + "规则的签入。");
    }
}
