package kd.bos.entity.ctbotp;

import java.util.List;

/**
 * What the target site's bos_ctbotp_lookbill shows: the ids of the bills of one entity.
 */
public class LookBillParams {
    /**
     * All the ids belong to the single entity named by entityKey; null until set.
     */
    private List<Long> ids;
    private String entityKey;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
}
