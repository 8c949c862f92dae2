package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

/**
 * The counts of a push: how many source bills were selected and which were pushed.
 */
public class CtConvertReporter {
    /**
     * 0 until set; with one id per pushed bill, 5 selected and 3 success ids leave 2 not pushed.
     */
    private int sBillCounts;
    private List<Long> successIds = new ArrayList<>();

    public int getsBillCounts() {
        return sBillCounts;
    }

    public void setsBillCounts(int sBillCounts) {
        this.sBillCounts = sBillCounts;
    }

    /**
     * No setter: ids are added through this live list.
     */
    public List<Long> getSuccessIds() {
        return successIds;
    }
}
