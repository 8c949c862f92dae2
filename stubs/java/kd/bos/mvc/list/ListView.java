// Stand-in for the host platform's list view, as plug-ins see it (stub.ListView is the runner's).
package kd.bos.mvc.list;

public interface ListView {
    /** Queries the list again. */
    void refresh();
}
