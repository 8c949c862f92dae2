/*
 * Wraps the list of bill-type mapping rows of a rule; the list starts empty rather than null, and
 * the setter replaces it whole.
 */
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill-type mapping of a rule.
 */
public class CtBillTypeMapPolicy {
    private List<CtBillTypeMapItem> items = new ArrayList<>();

    public List<CtBillTypeMapItem> getItems() {
        return items;
    }

    public void setItems(List<CtBillTypeMapItem> items) {
        this.items = items;
    }
}
