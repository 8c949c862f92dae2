/*
 * Holds what the convert dialog needs as mutable fields: the operation type, the source entity
 * number, the right flag, the selected rows, the operation info and a map of custom params.
 * selectedRows and customParams start empty and non-null. customParams has a getter but no setter,
 * so callers fill it through the map that the getter returns.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.CtConvertOpType;
import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * The parameter of the convert dialog (custom param "opparam"): the operation, the source bill and its selected rows.
 */
public class CtConvertOpParameter {
    private CtConvertOpType opType;
    private String entityNumber;
    /**
     * Plain boolean, so it reads false until setHasRight is called.
     */
    private boolean hasRight;
    private List<ListSelectedRow> selectedRows = new ArrayList<>();
    /**
     * HashMap, so keys come back in no set order; a second put for the same key replaces the first
     * value.
     */
    private Map<String, Object> customParams = new HashMap<>();
    /**
     * Null until setOpInfo is called; nothing creates a default.
     */
    private CtOpInfo opInfo;

    public CtConvertOpType getOpType() {
        return opType;
    }

    public void setOpType(CtConvertOpType opType) {
        this.opType = opType;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public boolean isHasRight() {
        return hasRight;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public CtOpInfo getOpInfo() {
        return opInfo;
    }

    public void setOpInfo(CtOpInfo opInfo) {
        this.opInfo = opInfo;
    }
}
