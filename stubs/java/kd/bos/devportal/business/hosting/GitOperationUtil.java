// Stand-in for the host platform's git entry points: the confirm, the login form (a bare form whose return the user types) and the operation.
package kd.bos.devportal.business.hosting;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.devportal.business.git.GitContext;
import kd.bos.devportal.business.git.GitOperateHandler;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class GitOperationUtil {
    /** Keeps the operation in the page cache "gitinfo" and asks for it (confirm "gitOperateCallBack"). */
    public static void gitConfirmOperate(String id, String type, String operateKey, String sessionId, AbstractTreeListPlugin plugin) {
        JSONObject info = new JSONObject();
        info.put("gitoperateid", id);
        info.put("gitoperatetype", type);
        info.put("gitoperatekey", operateKey);
        info.put("gitoperatesessionid", sessionId);
        plugin.getPageCache().put("gitinfo", info.toJSONString());
        plugin.getView().showConfirm(String.format("确定执行git %s操作吗？", operateKey), MessageBoxOptions.YesNo,
                new ConfirmCallBackListener("gitOperateCallBack", plugin));
    }

    /** Opens the git login form bos_devportal_gitlogin for the operation (close callback "gitlogincallback"). */
    public static void beforeGitOperate(String operateKey, String id, String type, String sessionId, AbstractTreeListPlugin plugin) {
        ((stub.FormView) plugin.getView()).print("[git] login for " + operateKey + " " + type + " app " + id + " session " + sessionId);
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_devportal_gitlogin");
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCustomParam("gitoperatekey", operateKey);
        param.setCustomParam("gitoperateid", id);
        param.setCustomParam("gitoperatetype", type);
        param.setCustomParam("gitmsg", sessionId);
        param.setCloseCallBack(new CloseCallBack(plugin, "gitlogincallback"));
        plugin.getView().showForm(param);
    }

    /** Runs the operation on the rules of the page cache "ruleIds"; push commits first and asks before pushing. */
    public static void gitOperate(String bizAppId, String gitUrl, String gitRepository, String gitBranch, String gitRootPath,
            String personalGitRepository, String userName, String password, String operateKey, String operateId,
            String operateType, AbstractTreeListPlugin plugin) {
        GitContext ctx = new GitContext();
        ctx.setBizAppId(bizAppId);
        ctx.setType(operateType);
        ctx.setOperateKey("push".equals(operateKey) ? "commitandpush" : operateKey);
        ctx.setUserName(userName);
        ctx.setGitUrl(gitUrl);
        ctx.setRuleIds(JSON.parseArray(plugin.getPageCache().get("ruleIds"), String.class));
        new GitOperateHandler().handler(ctx, plugin);
    }
}
