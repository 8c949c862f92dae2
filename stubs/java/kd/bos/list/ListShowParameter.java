// Stand-in for the host platform's parameters of a list to show: which entity, with which filters.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean multiSelect;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();
    private final List<Object> linkQueryPkIds = new ArrayList<>();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    /** Shows only the records of these ids (linked query), this one with the ones added before. */
    public void addLinkQueryPkId(Object pkId) {
        if (linkQueryPkIds.isEmpty()) {
            listFilterParameter.getQFilters().add(new QFilter("id", "in", linkQueryPkIds));
        }
        linkQueryPkIds.add(pkId);
    }
}
