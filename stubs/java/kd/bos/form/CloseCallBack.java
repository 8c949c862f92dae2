// Stand-in for the host platform's close callback: the plug-in whose closedCallBack hears the child close.
package kd.bos.form;

public class CloseCallBack {
    private Object plugin;
    private String actionId;
    private String controlKey;

    /** A callback to a control (setControlKey), not to a plug-in. */
    public CloseCallBack() {
    }

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public Object getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getControlKey() {
        return controlKey;
    }

    public void setControlKey(String controlKey) {
        this.controlKey = controlKey;
    }
}
