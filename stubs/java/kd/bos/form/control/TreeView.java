// Stand-in for the host platform's tree control: the nodes shown, the focused node, the click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private TreeNode focusNode;

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        addListener(listener);
    }

    /** Adds the node under its parent where the parent is shown, else at the top. */
    public void addNode(TreeNode node) {
        TreeNode parent = find(nodes, node.getParentid());
        if (parent != null) {
            parent.addChild(node);
        } else {
            nodes.add(node);
        }
    }

    /** Removes the node and its children. */
    public void deleteNode(String id) {
        remove(nodes, id);
    }

    /** Replaces the shown node of the same id, or adds it where none is shown. */
    public void updateNode(TreeNode node) {
        if (find(nodes, node.getId()) == null) {
            addNode(node);
            return;
        }
        replace(nodes, node);
    }

    public List<TreeNode> getNodes() {
        return nodes;
    }

    public void focusNode(TreeNode node) {
        this.focusNode = node;
    }

    public TreeNode getFocusNode() {
        return focusNode;
    }

    private static TreeNode find(List<TreeNode> list, String id) {
        for (TreeNode n : list == null ? new ArrayList<TreeNode>() : list) {
            TreeNode found = id != null && id.equals(n.getId()) ? n : find(n.getChildren(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean remove(List<TreeNode> list, String id) {
        if (list == null) {
            return false;
        }
        return list.removeIf(n -> n.getId() != null && n.getId().equals(id)) || list.stream().anyMatch(n -> remove(n.getChildren(), id));
    }

    private static void replace(List<TreeNode> list, TreeNode node) {
        for (int i = 0; list != null && i < list.size(); i++) {
            if (node.getId().equals(list.get(i).getId())) {
                list.set(i, node);
                return;
            }
            replace(list.get(i).getChildren(), node);
        }
    }
}
