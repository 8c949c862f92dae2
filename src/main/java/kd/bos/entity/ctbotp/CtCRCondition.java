/*
 * Extends a rule formula with the row data the condition editor keeps: an id, a position, an
 * on/off switch, a localized description and a parsed filter.
 */
package kd.bos.entity.ctbotp;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.filter.FilterCondition;

/**
 * A condition of a rule (run condition or data-range filter): a formula with its filter rows, an id, order, switch and description.
 */
public class CtCRCondition extends CRFormula {
    private String id;
    private int seq;
    /**
     * Boxed and true by default, so a new condition counts as on; the setter can still store null.
     */
    private Boolean enabled = true;
    /**
     * Starts as an empty localized text rather than null.
     */
    private LocaleString description = new LocaleString();
    /**
     * Null until set; nothing here keeps it in step with the inherited formula text.
     */
    private FilterCondition filterCondition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public LocaleString getDescription() {
        return description;
    }

    public void setDescription(LocaleString description) {
        this.description = description;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
