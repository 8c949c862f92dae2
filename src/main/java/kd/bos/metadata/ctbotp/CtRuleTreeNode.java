package kd.bos.metadata.ctbotp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.isv.ISVService;

/**
 * The rule tree of a bill pair as the designer caches it: the root has id "0", each rule sits under
 * its parent rule, and each node's design JSON holds what its rule adds over the parent.
 */
public class CtRuleTreeNode {
    /**
     * Id of the root node. buildTreeNode also uses it as the parent of a rule whose parentId is
     * blank.
     */
    private static final String ROOT_ID = "0";

    private String id;
    private String parentId;
    private String name;
    private String devType;
    /**
     * Boxed, and FALSE until set. The root built in BuildRuleTree keeps FALSE, because no rule
     * sets it.
     */
    private Boolean enabled = Boolean.FALSE;
    private boolean canModify = true;
    private boolean newed;
    private boolean changed;
    private boolean deleted;
    private String designJson;
    /**
     * Insertion-ordered, so walks and the tree view follow the order of the rules list given to
     * BuildRuleTree.
     */
    private LinkedHashMap<String, CtRuleTreeNode> children = new LinkedHashMap<>();

    /**
     * The tree of the rules: a rule whose parent is not among them goes under the root. Rules of
     * another ISV than the current one cannot be modified.
     */
    public static CtRuleTreeNode BuildRuleTree(List<CtConvertRuleMetadata> rules) {
        // The current ISV, which each rule's ISV is compared with in buildRuleNode.
        String isv = ISVService.getISVInfo().getId();
        // Lookup of a parent rule by id. A repeated id keeps the last rule of that id.
        Map<String, CtConvertRuleMetadata> byId = new LinkedHashMap<>();
        for (CtConvertRuleMetadata rule : rules) {
            byId.put(rule.getId(), rule);
        }
        Map<String, CtRuleTreeNode> nodes = new LinkedHashMap<>();
        for (CtConvertRuleMetadata rule : rules) {
            // A parent missing from the list gives null here, so that rule's design holds it
            // against no parent. A repeated id keeps its first position but the last node.
            nodes.put(rule.getId(), buildRuleNode(byId.get(rule.getParentId()), rule, isv));
        }
        CtRuleTreeNode root = new CtRuleTreeNode();
        root.setId(ROOT_ID);
        for (CtRuleTreeNode node : nodes.values()) {
            // A node keeps its own parentId even when it goes under the root. deserialize then
            // finds no parent for it, which matches the null parent its design was built against.
            CtRuleTreeNode parent = nodes.get(node.getParentId());
            (parent == null ? root : parent).getChildren().put(node.getId(), node);
        }
        return root;
    }

    /** The node of the rule, its design JSON being the rule against the parent (null: none). */
    public static CtRuleTreeNode buildRuleNode(CtConvertRuleMetadata parent, CtConvertRuleMetadata rule, String isv) {
        CtRuleTreeNode node = new CtRuleTreeNode();
        node.setId(rule.getId());
        node.setParentId(rule.getParentId());
        // A rule without a name gets "" rather than null.
        node.setName(rule.getName() == null ? "" : rule.getName().toString());
        node.setDevType(rule.getDevType());
        node.setEnabled(rule.getRuleElement().isEnabled());
        // A rule with a blank ISV can be modified by any ISV.
        node.setCanModify(StringUtils.isBlank(rule.getIsv()) || rule.getIsv().equals(isv));
        // Diff against the parent rule passed in. That parent must be the one deserialize finds
        // again, or the design reads over the wrong base.
        String xml = new CtConvertRuleTemplate().buildDiffXml(rule, parent, false);
        node.setDesignJson(SerializationUtils.toJsonString(new DesignCtConvertRuleMeta(rule, xml)));
        return node;
    }

    /** The rule of this node: its design read over the rules of its ancestors in the tree. */
    public CtConvertRuleMetadata deserialize(CtRuleTreeNode root) {
        // Reads the parent's rule first, because this node's XML only holds what it adds over that
        // parent. Each call deserializes the whole ancestor chain again.
        DesignCtConvertRuleMeta design = SerializationUtils.fromJsonString(designJson, DesignCtConvertRuleMeta.class);
        // Searched from the root, not from this node. A blank parentId, or one not in the tree,
        // gives no parent.
        CtRuleTreeNode parentNode = root.searchRule(parentId);
        CtConvertRuleMetadata parent = parentNode == null ? null : parentNode.deserialize(root);
        CtConvertRuleMetadata rule = new CtConvertRuleTemplate().getMetadata(design.getDataXml(), parent);
        // Applied after the XML, so the lineage fields kept in the design JSON (id, parent, ISV,
        // dates) are the ones the rule ends up with.
        rule.convertFromDesignMeta(design);
        return rule;
    }

    /** The node with the id below this one, depth first; null when there is none. */
    public CtRuleTreeNode searchRule(String ruleId) {
        // A blank id never matches, which is what gives a rule with a blank parent no parent in
        // deserialize.
        if (StringUtils.isBlank(ruleId)) {
            return null;
        }
        for (CtRuleTreeNode child : children.values()) {
            // Only the descendants are searched, never this node. Among them, the first match in
            // insertion order wins.
            CtRuleTreeNode found = ruleId.equals(child.getId()) ? child : child.searchRule(ruleId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** All the nodes below this one, each before its children. */
    public List<CtRuleTreeNode> mergeAllChildren() {
        // Pre-order without this node: each parent comes before its own children.
        List<CtRuleTreeNode> all = new ArrayList<>();
        for (CtRuleTreeNode child : children.values()) {
            all.add(child);
            all.addAll(child.mergeAllChildren());
        }
        return all;
    }

    /** The tree view's node of this rule, under its parent rule or the root. */
    public TreeNode buildTreeNode() {
        return new TreeNode(StringUtils.isBlank(parentId) ? ROOT_ID : parentId, id, name);
    }

    /** The tree view's nodes: this node with the rules below it that are not deleted. */
    public TreeNode buildTreeNodes() {
        // The root becomes a view node with no parent and an empty name.
        TreeNode node = ROOT_ID.equals(id) ? new TreeNode(null, ROOT_ID, "") : buildTreeNode();
        node.setChildren(new ArrayList<>());
        for (CtRuleTreeNode child : children.values()) {
            // A deleted child is left out together with every node below it.
            if (!child.isDeleted()) {
                node.addChild(child.buildTreeNodes());
            }
        }
        return node;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCanModify() {
        return canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public boolean isNewed() {
        return newed;
    }

    public void setNewed(boolean newed) {
        this.newed = newed;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getDesignJson() {
        return designJson;
    }

    public void setDesignJson(String designJson) {
        this.designJson = designJson;
    }

    public Map<String, CtRuleTreeNode> getChildren() {
        return children;
    }

    public void setChildren(LinkedHashMap<String, CtRuleTreeNode> children) {
        this.children = children;
    }
}
