/*
 * Holds one source entity number with the set of source bill ids that belong to it.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.HashSet;
import java.util.Set;

/**
 * 转换数据互斥 (按源单据id互斥)
 *
 */
class CtConvertDataMutex {
    private String srcEntityNumber;
    /**
     * A HashSet collapses duplicate ids. The setter replaces this set rather than merging into it.
     */
    private Set<String> srcBillIds = new HashSet<>();

    public String getSrcEntityNumber() {
        return srcEntityNumber;
    }

    public void setSrcEntityNumber(String srcEntityNumber) {
        this.srcEntityNumber = srcEntityNumber;
    }

    public Set<String> getSrcBillIds() {
        return srcBillIds;
    }

    public void setSrcBillIds(Set<String> srcBillIds) {
        this.srcBillIds = srcBillIds;
    }

}
