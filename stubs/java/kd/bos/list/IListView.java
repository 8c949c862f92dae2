// Stand-in for the host platform's list view interface: the selected rows and a refresh (stub.ListView is the runner's).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public interface IListView {
    ListSelectedRowCollection getSelectedRows();

    void refresh();
}
