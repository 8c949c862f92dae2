/*
 * Limits a tree list to records of one group, matched by both its id and its number, and adds that
 * group number to the tree filter after each node refresh.
 */
package kd.bos.form.plugin.ctbotp;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class CtWebApiListPlugin extends AbstractTreeListPlugin
{
    public void setFilter(SetFilterEvent e) {
        // Both conditions must hold, so the list is empty unless the id and number name the same
        // group.
        QFilter qFilter = new QFilter("group.id", "=", 1959394011491863552L)
                .and(new QFilter("group.number","=","KD_CTSY_X"));
        e.getQFilters().add(qFilter);

    }

    @Override
    public void refreshNode(RefreshNodeEvent e) {
        super.refreshNode(e);
        getTreeModel().getTreeFilter().add(new QFilter("number", "=", "KD_CTSY_X"));
    }
}
