package kd.bos.entity.ctbotp.dto;

import java.util.List;

/**
 * The request of the DELETERULES API: the ids of the rules to delete on the tenant.
 */
public class DeleteRuleDto {
    /**
     * Rule ids are strings; null until set.
     */
    private List<String> delRuleIds;

    public List<String> getDelRuleIds() {
        return delRuleIds;
    }

    public void setDelRuleIds(List<String> delRuleIds) {
        this.delRuleIds = delRuleIds;
    }
}
