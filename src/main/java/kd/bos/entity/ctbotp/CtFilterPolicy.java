package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.List;

/**
 * The data-range filter of a rule: its conditions and the data range mode ("0" by default).
 */
public class CtFilterPolicy {
    private List<CtCRCondition> conditionList = new ArrayList<>();
    /**
     * Starts as the string "0" rather than null, so a policy that never had its mode set still
     * carries one.
     */
    private String dataRangeMode = "0";

    public List<CtCRCondition> getConditionList() {
        return conditionList;
    }

    /**
     * Replaces the default empty list; passing null makes getConditionList return null.
     */
    public void setConditionList(List<CtCRCondition> conditionList) {
        this.conditionList = conditionList;
    }

    public String getDataRangeMode() {
        return dataRangeMode;
    }

    public void setDataRangeMode(String dataRangeMode) {
        this.dataRangeMode = dataRangeMode;
    }
}
