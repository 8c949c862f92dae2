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

    public void addNode(TreeNode node) {
        nodes.add(node);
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
}
