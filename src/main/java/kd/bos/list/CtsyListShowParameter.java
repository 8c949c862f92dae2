package kd.bos.list;

/**
 * The parameters of a list of another tenant's records: the entity's list, whose rows come from that tenant and account.
 */
public class CtsyListShowParameter extends ListShowParameter {
    private final String tenantCode;
    private final String accountId;
    /**
     * Its own field behind the overridden getter; it starts as an empty filter, and
     * setListFilterParameter may replace it with null.
     */
    private ListFilterParameter listFilterParameter = new ListFilterParameter();
    private Object[] selectedRows;
    private SelectedRowCondition selectedRowCondition;

    public CtsyListShowParameter(String tenantCode, String accountId, String entityId) {
        this.tenantCode = tenantCode;
        this.accountId = accountId;
        // Always opens as the F7 list form, with the entity as its bill form.
        setFormId("bos_listf7");
        setBillFormId(entityId);
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public String getAccountId() {
        return accountId;
    }

    @Override
    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }

    public void setListFilterParameter(ListFilterParameter listFilterParameter) {
        this.listFilterParameter = listFilterParameter;
    }

    /** No org filter: the list is of another tenant, whose orgs are not this one's. */
    public void setUseOrgId(long orgId) {
    }

    /** Rows shown as picked, by primary key. */
    public void setSelectedRows(Object[] selectedRows) {
        this.selectedRows = selectedRows;
    }

    /** Rows shown as picked, by a property's values. */
    public void setSelectedRowCondition(SelectedRowCondition selectedRowCondition) {
        this.selectedRowCondition = selectedRowCondition;
    }

    /** Marks the list as opened from a filter grid's F7 (a custom param of the list). */
    public void setF7ClickByFilter(boolean f7ClickByFilter) {
        setCustomParam("f7ClickByFilter", f7ClickByFilter);
    }

    /** The end of the close callback's action id: the tenant and account the rows come from. */
    public String getCloseCallBackActionIdSuffix() {
        // For tenant "t1" and account "100" this gives "t1_100"; a null part gives "null".
        return tenantCode + "_" + accountId;
    }
}
