/*
 * Drives the left tree of the rule list. It builds a business cloud and app tree once per page,
 * keeps it as JSON in the page cache, and serves node expansions from it. Clicking a node records
 * its id, and nodeClickFilter then builds a filter matching rules whose source or target app id
 * lies in the clicked cloud or app, extension app ids included.
 */
package kd.bos.designer.ctbotp;

import java.util.Collection;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 跨系统单据转换规则树形列表插件类
 */
public class CtConvertRuleTreeListPlugin extends AbstractTreeListPlugin {
    private static final String KEY_SOURCEBIZAPPID = "sourcebizappid";
    private static final String KEY_TARGETBIZAPPID = "targetbizappid";
    private static final String PNL_TREEBTNLIST = "flexpanel_treebtn";
    /**
     * 缓存业务应用树
     */
    private static final String CACHE_APPNODES = "appnodes";
    /**
     * Set in treeNodeClick before the base handler runs and read by nodeClickFilter; it is null
     * until the first click.
     */
    private String currNodeId;

    /**
     * 初始化树图工具条
     *
     * @param e
     */
    public void initTreeToolbar(EventObject e) {
        this.getView().setVisible(false, new String[] {PNL_TREEBTNLIST});
    }

    /**
     * 列表左侧树节点刷新事件响应
     *
     * @param e
     */
    public void refreshNode(RefreshNodeEvent e) {
        // The children of the requested node come from the cached tree; the search checks each
        // top-level node by id, then up to depth 5 below it through getTreeNode, and stops at the
        // first match.
        CtBizAppTreeBuilder bizAppTreeBuilder = getBizAppTreeBuilder(this, CACHE_APPNODES);
        List<TreeNode> nodes = bizAppTreeBuilder.getRootNode().getChildren();

        TreeNode currNode = null;

        String nodeId = (String) e.getNodeId();
        if (StringUtils.isNotBlank(nodeId)) {
            for (TreeNode node : nodes) {
                if (StringUtils.equals(node.getId(), nodeId)) {
                    currNode = node;
                    break;
                }

                TreeNode childNode = node.getTreeNode(nodeId, 5);
                if (childNode != null) {
                    currNode = childNode;
                    break;
                }
            }
        }

        // A blank or unmatched node id falls back to the top-level nodes, so root expansion and
        // unknown ids show the same list.
        if (currNode != null) {
            e.setChildNodes(currNode.getChildren());
        } else {
            e.setChildNodes(nodes);
        }
    }
    
    @Override
    public void treeNodeClick(TreeNodeEvent e) {
		// String.valueOf turns a null node id into the text "null".
		currNodeId = String.valueOf(e.getNodeId());
		super.treeNodeClick(e);
	}

	
	/**
     * 设置节点过滤条件
     *
     * @return
     */
    @Override
    protected QFilter nodeClickFilter() {
    	return buildAppQFilter(currNodeId, CtConvertRuleTreeListPlugin.CACHE_APPNODES);
    }
    

    /**
     * 获取业务应用树，优先从页面缓存读取
     * @param plugin 表单插件
     * @param cacheKey 缓存键
     */
    private CtBizAppTreeBuilder getBizAppTreeBuilder(AbstractFormPlugin plugin, String cacheKey) {
    	String json = plugin.getPageCache().get(cacheKey);
	    CtBizAppTreeBuilder bizAppTreeBuilder = null;
	    // The tree is built only when the cache is empty; later calls deserialize the same JSON,
	    // so the tree stays fixed for the page's lifetime.
	    if (StringUtils.isBlank(json)) {
	        bizAppTreeBuilder = new CtBizAppTreeBuilder();
	        bizAppTreeBuilder.setRuntime(true);
	        bizAppTreeBuilder.buildTree();

	        json = SerializationUtils.toJsonString(bizAppTreeBuilder);
	        plugin.getPageCache().put(cacheKey, json);
	    } else {
	        bizAppTreeBuilder = SerializationUtils.fromJsonString(json, CtBizAppTreeBuilder.class);
	    }
	    return bizAppTreeBuilder;
	}
    
    /**
     * 根据原创节点ID获取关联应用ID
     * @param nodeId 节点ID，单击树节点时传入
     */
    public QFilter buildAppQFilter(String nodeId, String nodesCacheKey) {
        // 加载ID
        Set<String> appIds = new HashSet<>();

        // 获取业务树
        CtBizAppTreeBuilder bizAppTreeBuilder = getBizAppTreeBuilder(this, nodesCacheKey);

        // The path runs from the root to the clicked node, so its size gives the level: 1 is the
        // root, 2 a business cloud, and 3 or more an app or a deeper node.
        List<TreeNode> currNodes = bizAppTreeBuilder.getRootNode().getChildPathNodes(nodeId);
        if (currNodes.isEmpty()) {
            return null;
        }

        if (currNodes.size() == 1) {
            // 根节点
            // 下钻到全部
            return null;
        } else if (currNodes.size() == 2) {
            // 业务云节点
            TreeNode bizCloudNode = currNodes.get(1);
            // A cloud with no children contributes its own id; otherwise each child app id is
            // added together with its extension ids, which getAppExtIds must hold for that app
            // because addAll does not accept null.
            if (bizCloudNode.getChildren() == null || bizCloudNode.getChildren().isEmpty()) {
                // 可能无子节点，也被归类为业务云
                appIds.add(bizCloudNode.getId());
            } else {
                for (TreeNode bizAppNode : bizCloudNode.getChildren()) {
                    appIds.add(bizAppNode.getId());
                    // 处理扩展ID
                    appIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
                }
            }
        } else if (currNodes.size() > 2) {
            // 业务应用节点
            TreeNode bizAppNode = currNodes.get(2);
            // For deeper nodes only the app at path index 2 counts, so clicking a node below an
            // app filters by that app and its extensions.
            appIds.add(bizAppNode.getId());
            // 处理扩展ID
            appIds.addAll(bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
        }

        // 下钻无数据
        if (appIds.isEmpty()) {
            return null;
        }

        if (appIds.size() == 0) {
            return new QFilter(KEY_SOURCEBIZAPPID, "=", appIds.iterator().next())
            		.or(KEY_TARGETBIZAPPID, "=", appIds.iterator().next());
        }
        // For example, a cloud with apps A and B, where A has extension A1, gives sourcebizappid
        // in (A, A1, B) or targetbizappid in (A, A1, B).
        return new QFilter(KEY_SOURCEBIZAPPID, "in", appIds.toArray(new String[appIds.size()]))
        		.or(KEY_TARGETBIZAPPID, "in", appIds.toArray(new String[appIds.size()]));
    }
}
