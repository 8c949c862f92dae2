package kd.bos.entity.ctbotp.plugin;

import java.util.List;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.CRPlugin;

/**
 * The convert-rule plug-ins of the link settings of a source and a target bill, with the two bills as their context.
 */
public class CtConvertRuleSetPlugInProxy {
    private final List<CRPlugin> plugins;
    private BillEntityType sourceMainType;
    private BillEntityType targetMainType;

    public CtConvertRuleSetPlugInProxy(List<CRPlugin> plugins) {
        // Kept as given, not copied.
        this.plugins = plugins;
    }

    /**
     * Until this is called both bill types are null; a later call replaces them.
     */
    public void setContext(BillEntityType sourceMainType, BillEntityType targetMainType) {
        this.sourceMainType = sourceMainType;
        this.targetMainType = targetMainType;
    }
}
