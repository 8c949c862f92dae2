// Stand-in for the host platform's parameters of a form to show.
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormShowParameter {
    private String formId;
    private String caption;
    private boolean showTitle = true;
    private String appId;
    private String parentPageId;
    private Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private final List<String> custPlugins = new ArrayList<>();
    private boolean hasRight;

    /** A show parameter of the form named by "formId"; the other entries become custom params. */
    public static FormShowParameter createFormShowParameter(Map<String, Object> para) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getCustomParams().putAll(para);
        parameter.setFormId((String) parameter.getCustomParams().remove("formId"));
        return parameter;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public String getAppId() {
        return appId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    /** The form's registered settings (its metadata file's plug-ins). */
    public FormConfig getFormConfig() {
        return new FormConfig(formId);
    }

    /** The app whose rights are checked: the custom param "checkRightAppId" that the opener put. */
    public String getCheckRightAppId() {
        Object appId = customParams.get("checkRightAppId");
        return appId == null ? null : appId.toString();
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public List<String> getCustPlugins() {
        return custPlugins;
    }

    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
