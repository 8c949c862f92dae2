/*
 * Keeps a rule's CRPlugin list. The list starts empty, so the getter is non-null until setPlugins
 * stores null.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

/**
 * The convert plug-ins of a rule.
 */
public class CtPlugInPolicy {
    private List<CRPlugin> plugins = new ArrayList<>();

    public List<CRPlugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(List<CRPlugin> plugins) {
        this.plugins = plugins;
    }
}
