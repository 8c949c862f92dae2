package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bill (or an entry row) of another tenant for display: its fields and, by entry key in the bill's order, the
 * rows of its entries.
 */
public class CtTrackDataEntity {
    private List<CtTrackEntityField> fieldList = new ArrayList<>();
    /**
     * Each row is itself a CtTrackDataEntity, so a row can hold its own entries; this nesting
     * carries sub-entries.
     */
    private Map<String, List<CtTrackDataEntity>> entityEntrys = new LinkedHashMap<>();

    public List<CtTrackEntityField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<CtTrackEntityField> fieldList) {
        this.fieldList = fieldList;
    }

    public Map<String, List<CtTrackDataEntity>> getEntityEntrys() {
        return entityEntrys;
    }

    /**
     * Replacing the map drops the insertion order unless the caller passes an ordered map too.
     */
    public void setEntityEntrys(Map<String, List<CtTrackDataEntity>> entityEntrys) {
        this.entityEntrys = entityEntrys;
    }
}
