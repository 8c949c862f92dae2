// Stand-in for the host platform's bill list control: the grid of a list view and the entity it shows.
package kd.bos.list;

import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;

public class BillList extends Control {
    private final MainEntityType entityType;

    public BillList(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    /** Queries the list again. */
    public void refresh() {
        ((IListView) view).refresh();
    }
}
