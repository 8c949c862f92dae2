// Stand-in for the host platform's git operation context: the app, rule type, operation, user, remote folder and rule ids.
package kd.bos.devportal.business.git;

import java.util.ArrayList;
import java.util.List;

public class GitContext {
    private String bizAppId;
    private String type;
    private String operateKey;
    private String userName;
    private String gitUrl;
    private List<String> ruleIds = new ArrayList<>();

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGitUrl() {
        return gitUrl;
    }

    public void setGitUrl(String gitUrl) {
        this.gitUrl = gitUrl;
    }

    public List<String> getRuleIds() {
        return ruleIds;
    }

    public void setRuleIds(List<String> ruleIds) {
        this.ruleIds = ruleIds;
    }
}
