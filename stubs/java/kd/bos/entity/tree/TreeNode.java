// Stand-in for the host platform's tree node.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String id;
    private String parentid;
    private String text;
    private Boolean isOpened;
    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(Boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** The nodes from this node down to the node with the id, both included; empty where there is none. */
    public List<TreeNode> getChildPathNodes(String nodeId) {
        List<TreeNode> path = new ArrayList<>();
        if (id != null && id.equals(nodeId)) {
            path.add(this);
            return path;
        }
        for (TreeNode child : children == null ? new ArrayList<TreeNode>() : children) {
            List<TreeNode> sub = child.getChildPathNodes(nodeId);
            if (!sub.isEmpty()) {
                path.add(this);
                path.addAll(sub);
                return path;
            }
        }
        return path;
    }

    /** The nodes below this node down to the node with the id; empty where no descendant has it. */
    public List<TreeNode> getChildPath(String nodeId) {
        List<TreeNode> path = getChildPathNodes(nodeId);
        return path.isEmpty() ? path : path.subList(1, path.size());
    }

    /** The descendant with the id, searched at most depth levels down, or null. */
    public TreeNode getTreeNode(String nodeId, int depth) {
        if (children == null || depth <= 0) {
            return null;
        }
        for (TreeNode child : children) {
            if (child.getId() != null && child.getId().equals(nodeId)) {
                return child;
            }
            TreeNode found = child.getTreeNode(nodeId, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
