package kd.bos.entity.ctbotp.apiparam;

/**
 * The request of the BUILDSIMPLEBASEDATA API: the rows picked in a filter row's F7 list and the list's action ids.
 */
public class GetSimpleBaseDataParam {
    /**
     * Held as one string, with no parsing here.
     */
    private String selectedRows;
    /**
     * Typed Object and passed on as given.
     */
    private Object actionIds;

    public String getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(String selectedRows) {
        this.selectedRows = selectedRows;
    }

    public Object getActionIds() {
        return actionIds;
    }

    public void setActionIds(Object actionIds) {
        this.actionIds = actionIds;
    }
}
