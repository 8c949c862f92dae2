// Stand-in for the host platform's tree model of a tree list: the filters of the tree's group records.
package kd.bos.list.plugin;

import java.util.ArrayList;
import java.util.List;
import kd.bos.orm.query.QFilter;

public class TreeModel {
    private final List<QFilter> treeFilter = new ArrayList<>();

    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }
}
