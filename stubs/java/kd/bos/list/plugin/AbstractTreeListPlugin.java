// Stand-in for the host platform's tree list plug-in base: a node click filters the list by nodeClickFilter().
package kd.bos.list.plugin;

import java.util.EventObject;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.orm.query.QFilter;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin implements TreeNodeClickListener {
    private final TreeModel treeModel = new TreeModel();
    private Object clickedNodeId;

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public void clientCallBack(kd.bos.form.events.ClientCallBackEvent e) {
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        clickedNodeId = e.getNodeId();
        if (getView() instanceof stub.ListView) {
            ((stub.ListView) getView()).addNodeFilter(nodeClickFilter());
        }
    }

    /** The list filter of the clicked node: its records by the group field, none for the root. */
    protected QFilter nodeClickFilter() {
        String groupField = getView() instanceof stub.ListView ? ((stub.ListView) getView()).getGroupField() : null;
        if (groupField == null || clickedNodeId == null || stub.ListView.ROOT.equals(clickedNodeId)) {
            return null;
        }
        return new QFilter(groupField + ".id", "=", clickedNodeId);
    }
}
