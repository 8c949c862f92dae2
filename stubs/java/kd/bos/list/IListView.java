// Stand-in for the host platform's list view interface: the selected rows and a refresh (stub.ListView is the runner's).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public interface IListView {
    ListSelectedRowCollection getSelectedRows();

    void refresh();

    /** The row the user is on (the first selected), or null. */
    ListSelectedRow getCurrentSelectedRowInfo();
}
