// Stand-in for the host platform's list filter parameter.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private List<QFilter> qFilters = new ArrayList<>();

    public ListFilterParameter() {
    }

    /** The filters and an order (unused by the stand-in). */
    public ListFilterParameter(List<QFilter> qFilters, Object order) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }
}
