package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.botp.CRFormula;

/**
 * A field value taken by conditions: items in seq order, the first whose condition holds gives the value.
 */
public class CtCRValByConditions {
    private List<CtCRValByCondition> items = new ArrayList<>();

    public List<CtCRValByCondition> getItems() {
        return items;
    }

    public void setItems(List<CtCRValByCondition> items) {
        this.items = items;
    }

    /** The items as text, one "condition: value" per item, joined by "; ". */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        // Items are described in list order and are not sorted by seq.
        for (CtCRValByCondition item : items) {
            CRFormula value = item.getFormula();
            String cond = item.getCtCRCondition() == null ? null : item.getCtCRCondition().getExprDesc();
            // An item without condition text shows its select type, e.g. "Default: " followed by
            // its value. An item without a formula shows an empty value.
            sb.append(sb.length() > 0 ? "; " : "").append(cond == null ? item.getSelectType() : cond).append(": ")
                    .append(value == null ? "" : item.getIfconstant() == 1 ? value.getExprTran() : value.getExprDesc());
        }
        return sb.toString();
    }
}
