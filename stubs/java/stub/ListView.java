// Stand-in for the host platform's list view: queries its entity with the plug-ins' filters, with a tree for tree lists.
package stub;

import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.OperationResult;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements kd.bos.mvc.list.ListView, kd.bos.list.IListView {
    /** The id of the tree's root node. */
    public static final String ROOT = "0";

    private final String entity;
    private List<DynamicObject> rows = new ArrayList<>();
    private int[] selectedRows = new int[0];
    private QFilter nodeFilter;
    private List<TreeNode> treeNodes;

    public ListView(ListShowParameter param, FormView parent) {
        super(param, parent, param.getBillFormId());
        this.entity = param.getBillFormId();
    }

    @Override
    protected String title() {
        return "list of " + entity + (param.getCaption() != null ? " \"" + param.getCaption() + "\"" : "");
    }

    private List<AbstractTreeListPlugin> treePlugins() {
        List<AbstractTreeListPlugin> list = new ArrayList<>();
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractTreeListPlugin) {
                list.add((AbstractTreeListPlugin) p);
            }
        }
        return list;
    }

    @Override
    protected void start() {
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        listenToolbars();
        if (!treePlugins().isEmpty()) {
            treePlugins().forEach(p -> p.initTreeToolbar(e));
            refreshNode(ROOT);
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        refresh();
    }

    @Override
    public void newRequest() {
        super.newRequest();
        listenToolbars();
    }

    /** The list plug-ins hear the item clicks of the list's toolbars. */
    private void listenToolbars() {
        JSONObject configs = meta.getJSONObject("controls") == null ? new JSONObject() : meta.getJSONObject("controls");
        for (String key : configs.keySet()) {
            if (configs.get(key) instanceof JSONObject && "toolbar".equals(configs.getJSONObject(key).getString("type"))) {
                Control toolbar = getControl(key);
                plugins.stream().filter(p -> p instanceof AbstractListPlugin && !toolbar.getItemClickListeners().contains(p))
                        .forEach(toolbar::addItemClickListener);
            }
        }
    }

    /** The list's group field (metadata "groupfield"), whose records make the default tree. */
    public String getGroupField() {
        return meta.getString("groupfield");
    }

    /** Asks the plug-ins for the children of a node; where none hands them, the group records that pass the tree filters. */
    public List<TreeNode> refreshNode(String nodeId) {
        RefreshNodeEvent event = new RefreshNodeEvent(this, nodeId);
        treePlugins().forEach(p -> p.refreshNode(event));
        List<TreeNode> nodes = event.getChildNodes();
        IDataEntityProperty group = getGroupField() == null ? null : type.findProperty(getGroupField());
        if (nodes == null && group instanceof BasedataProp) {
            List<QFilter> filters = new ArrayList<>();
            treePlugins().forEach(p -> filters.addAll(p.getTreeModel().getTreeFilter()));
            nodes = new ArrayList<>();
            for (DynamicObject g : Orm.load(((BasedataProp) group).getBaseEntityId(), filters.toArray(new QFilter[0]), null, 0)) {
                nodes.add(new TreeNode(ROOT, g.getString("id"), g.getString("name")));
            }
        }
        treeNodes = nodes;
        return nodes;
    }

    /** The runner's node click on the list's tree: the list shows the records that pass the node filters of all its tree plug-ins. */
    public void node(String nodeId) {
        nodeFilter = null;
        treePlugins().forEach(p -> p.treeNodeClick(new TreeNodeEvent(this, nodeId)));
        refresh();
    }

    /** Adds a tree plug-in's node filter; null adds none. */
    public void addNodeFilter(QFilter filter) {
        if (filter != null) {
            nodeFilter = nodeFilter == null ? filter : nodeFilter.and(filter);
        }
    }

    /** Queries the entity with the parameter's filters, the plug-ins' setFilter and the node filter. */
    public void refresh() {
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) param).getListFilterParameter().getQFilters());
        SetFilterEvent event = new SetFilterEvent(this, filters);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).setFilter(event);
            }
        }
        if (nodeFilter != null) {
            filters.add(nodeFilter);
        }
        String order = event.getOrderBy() != null ? event.getOrderBy() : meta.getString("order");
        if (param instanceof kd.bos.list.CtsyListShowParameter) { // another tenant's records
            kd.bos.list.CtsyListShowParameter other = (kd.bos.list.CtsyListShowParameter) param;
            kd.bos.context.RequestContext.setThread(kd.bos.context.RequestContext.create(other.getTenantCode(), other.getAccountId()));
            try {
                rows = Orm.load(entity, filters.toArray(new QFilter[0]), order, 0);
            } finally {
                kd.bos.context.RequestContext.setThread(null);
            }
        } else {
            rows = Orm.load(entity, filters.toArray(new QFilter[0]), order, 0);
        }
        // Every row that passes the filters is loaded by the query above and handed to
        // beforePackageData as one page, so plug-ins see all records at once. This stub does no
        // paging, unlike the platform's list, which packages only the rows of the page being
        // shown.
        DynamicObjectCollection page = new DynamicObjectCollection(type);
        page.addAll(rows);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforePackageData(new BeforePackageDataEvent(this, page));
            }
        }
        selectedRows = new int[0];
        print("[list] " + entity + ": " + rows.size() + " rows");
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<TreeNode> getTreeNodes() {
        return treeNodes;
    }

    public int[] getSelectedRowIndexes() {
        return selectedRows;
    }

    public void select(int[] indexes) {
        this.selectedRows = indexes;
    }

    /** The selected rows by primary key. */
    public ListSelectedRowCollection getSelection() {
        ListSelectedRowCollection selection = new ListSelectedRowCollection();
        for (int i : selectedRows) {
            selection.add(new ListSelectedRow(rows.get(i).getPkValue(), rows.get(i).getString("name")));
        }
        return selection;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return getSelection();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return selectedRows.length == 0 ? null : getSelection().get(0);
    }

    @Override
    protected Control newControl(String kind) {
        return "billlist".equals(kind) ? new BillList(type) : super.newControl(kind);
    }

    /** The runner's link on a row: the list plug-ins' hyperlink click. */
    public void link(String field, int row) {
        BillListHyperLinkClickEvent event = new BillListHyperLinkClickEvent(new BillList(type), field, row,
                new ListSelectedRow(rows.get(row).getPkValue(), rows.get(row).getString("name")));
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).billListHyperLinkClick(new HyperLinkClickArgs(event));
            }
        }
    }

    /** The runner's click; "btnok" on an F7 list returns the selected rows to the parent. */
    @Override
    public void click(String key) {
        if (!"btnok".equals(key) || !"bos_listf7".equals(param.getFormId())) {
            super.click(key);
            return;
        }
        returnDataToParent(getSelection());
        close();
    }

    @Override
    protected void doOperation(String key, OperationResult result) {
        if ("refresh".equals(key)) {
            refresh();
        } else if ("delete".equals(key)) {
            for (int i : selectedRows) {
                Orm.delete(entity, new QFilter[] {new QFilter("id", "=", rows.get(i).getPkValue())});
            }
            refresh();
        } else {
            super.doOperation(key, result);
        }
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder("== ").append(title()).append('\n');
        if (treeNodes != null) {
            sb.append("tree:\n");
            treeNodes.forEach(n -> tree(sb, n, "  "));
        }
        sb.append("rows: ").append(rows.size()).append('\n');
        for (int i = 0; i < rows.size(); i++) {
            sb.append("  [").append(i).append("] ").append(rows.get(i)).append('\n');
        }
        if (!getStates().isEmpty()) {
            sb.append("states: ").append(getStates()).append('\n');
        }
        sb.append("cache: ").append(getPageCache().getAll().keySet()).append('\n');
        sb.append("plugins: ").append(plugins.stream().map(p -> p.getClass().getSimpleName()).toList());
        return sb.toString();
    }
}
