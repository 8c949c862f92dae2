/*
 * Groups source bill ids by source entity number, keeping one CtConvertDataMutex per entity in a
 * map that callers read through getItems.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 转换数据互斥 (按源单实体分组的源单据id)
 *
 */
class CtConvertDataMutexs {
    private Map<String, CtConvertDataMutex> items = new HashMap<>();

    public Map<String, CtConvertDataMutex> getItems() {
        return items;
    }

    /**
     * Merges ids into the entry for the entity, creating it on first use. For example, adding A
     * with ids 1 and 2, then A with 2 and 3, leaves one entry A holding 1, 2 and 3.
     */
    public void addItem(String srcEntityNumber, Collection<String> srcBillIds) {
        // A blank entity number or an empty id collection adds nothing and creates no entry.
        if (StringUtils.isBlank(srcEntityNumber) || srcBillIds.isEmpty()) {
            return;
        }
        CtConvertDataMutex convertDataMutex = getItems().get(srcEntityNumber);
        if (convertDataMutex == null) {
            convertDataMutex = new CtConvertDataMutex();
            convertDataMutex.setSrcEntityNumber(srcEntityNumber);
            getItems().put(srcEntityNumber, convertDataMutex);
        }

        convertDataMutex.getSrcBillIds().addAll(srcBillIds);
    }
}
