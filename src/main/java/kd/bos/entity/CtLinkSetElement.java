package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

/**
 * The cross-tenant link settings of a bill: its rule plug-ins and the tracker table of its row links.
 */
public class CtLinkSetElement {
    /**
     * The plug-in list starts empty, so plug-ins can be added without calling the setter. The
     * tracker table stays null until it is set.
     */
    private List<CRPlugin> convRulePlugIns = new ArrayList<>();
    private String ctTrackerTable;

    public String getCtTrackerTable() {
        return ctTrackerTable;
    }

    public void setCtTrackerTable(String ctTrackerTable) {
        this.ctTrackerTable = ctTrackerTable;
    }

    public List<CRPlugin> getConvRulePlugIns() {
        return convRulePlugIns;
    }

    public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
        this.convRulePlugIns = convRulePlugIns;
    }
}
