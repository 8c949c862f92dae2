// Stand-in for the host platform's list filter parameter.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private final List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
