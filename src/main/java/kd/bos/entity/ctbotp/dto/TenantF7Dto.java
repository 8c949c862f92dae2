/*
 * Holds the display parameters of a filter row's F7 as mutable fields with getters and setters and
 * no logic. qFilters starts as the text "[]" and filterValues as an empty list, so an answer that
 * sets neither still carries an empty filter rather than null. The two booleans read false and the
 * three other strings read null until set.
 */
package kd.bos.entity.ctbotp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the BUILDF7PRAM API: how to show the base-data list of a filter row's F7.
 */
public class TenantF7Dto {
    /**
     * Serialized filter text rather than filter objects; the default "[]" is an empty array in
     * JSON notation, meaning no filter.
     */
    private String qFilters = "[]";
    private boolean multiSelect;
    private String orgFuncID;
    /**
     * Starts empty and non-null; the setter replaces the list, and the getter returns that same
     * list, not a copy.
     */
    private List<Object> filterValues = new ArrayList<>();
    private boolean selectedId;
    private String refPropKey;
    private String refEntityId;

    public String getqFilters() {
        return qFilters;
    }

    public void setQFilters(String qFilters) {
        this.qFilters = qFilters;
    }

    public boolean getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public String getOrgFuncID() {
        return orgFuncID;
    }

    public void setOrgFuncID(String orgFuncID) {
        this.orgFuncID = orgFuncID;
    }

    public List<Object> getFilterValues() {
        return filterValues;
    }

    public void setFilterValues(List<Object> filterValues) {
        this.filterValues = filterValues;
    }

    public boolean getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(boolean selectedId) {
        this.selectedId = selectedId;
    }

    public String getRefPropKey() {
        return refPropKey;
    }

    public void setRefPropKey(String refPropKey) {
        this.refPropKey = refPropKey;
    }

    public String getRefEntityId() {
        return refEntityId;
    }

    public void setRefEntityId(String refEntityId) {
        this.refEntityId = refEntityId;
    }
}
