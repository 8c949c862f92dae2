package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRPlugin;

/**
 * The cross-tenant link settings of a bill.
 */
public class CtLinkSetElement {
    private List<CRPlugin> convRulePlugIns = new ArrayList<>();

    public List<CRPlugin> getConvRulePlugIns() {
        return convRulePlugIns;
    }

    public void setConvRulePlugIns(List<CRPlugin> convRulePlugIns) {
        this.convRulePlugIns = convRulePlugIns;
    }
}
