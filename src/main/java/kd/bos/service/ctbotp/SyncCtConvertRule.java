package kd.bos.service.ctbotp;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.syncdata.SyncRuleRecord;
import kd.bos.entity.ctbotp.syncdata.SyncRuleResult;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.CtConvertMetaServiceHelper;

/**
 * The sync of convert rules between tenants: the sync log of a rule version (ct_botp_rule_synclog),
 * and the receiving side of SYNCRULE.
 */
public class SyncCtConvertRule {

    private static final String ENTITY_SYNCLOG = "ct_botp_rule_synclog";

    /**
     * The sync statuses of the rule version; null if it was never synced.
     */
    public SyncRuleRecord getSyncRec(Long verId) {
        // The log's id is the rule version id itself. The log is read through the cache.
        DynamicObject log = BusinessDataServiceHelper.loadSingleFromCache(ENTITY_SYNCLOG, new QFilter[]{new QFilter("id", "=", verId)});
        if (log == null) {
            return null;
        }
        SyncRuleRecord record = new SyncRuleRecord();
        record.setSourceStatus(log.getString("sourcestatus"));
        record.setTargetStatus(log.getString("targetstatus"));
        return record;
    }

    /**
     * Stores the rules of a pushed tree here with their version ids, and deletes those marked
     * deleted; answers the version ids stored.
     */
    public SyncRuleResult syncRules(CtRuleTreeNode root) {
        Set<Long> verIds = new LinkedHashSet<>();
        List<String> deleted = new ArrayList<>();
        for (CtRuleTreeNode node : root.mergeAllChildren()) {
            // A deleted node is only listed for deletion. Its children are still in
            // mergeAllChildren and are stored, read over the deleted node's design.
            if (node.isDeleted()) {
                deleted.add(node.getId());
                continue;
            }
            CtConvertRuleMetadata rule = node.deserialize(root);
            // Enabled is not in the design JSON, so it is taken from the node.
            rule.getRuleElement().setEnabled(node.isEnabled());
            CtConvertMetaServiceHelper.store(rule);
            // A devType of "2" answers the extension version id; any other answers the current
            // version id.
            verIds.add("2".equals(rule.getDevType()) ? rule.getRuleElement().getExtVerId() : rule.getRuleElement().getCurrentVerId());
        }
        // Deletes run once, after every store. They run even when the array is empty.
        CtConvertMetaServiceHelper.delete(deleted.toArray(new String[0]));
        SyncRuleResult result = new SyncRuleResult();
        // Always true when reached. A failing store or delete throws out of the method instead.
        result.setSuccess(true);
        result.setVerIds(verIds);
        return result;
    }
}
