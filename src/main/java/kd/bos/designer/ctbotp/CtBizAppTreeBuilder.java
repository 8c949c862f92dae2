/*
 * Builds a tree of business clouds and their apps. buildTree first fills appMasterIds (app id to
 * master app id) and appExtIds (master id to its own id and its extensions' ids) from all business
 * apps, unless appMasterIds already holds entries. In runtime mode the tree is taken from the
 * runtime subsystem tree service. Otherwise a root holding cloud and app nodes is assembled and
 * then pruned by megerExtApp. The maps are kept on the instance and handed out by reference
 * through the getters.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;

class CtBizAppTreeBuilder {

    private TreeNode rootNode;
    private Map<String, String> appMasterIds = new HashMap<>();
    private Map<String, List<String>> appExtIds = new HashMap<>();
    /**
     * Defaults to true, so buildTree returns the runtime tree unless setRuntime(false) is called
     * before it.
     */
    private boolean runtime = true;

    public TreeNode getRootNode() {
        return this.rootNode;
    }

    public void setRootNode(TreeNode rootNode) {
        this.rootNode = rootNode;
    }

    public Map<String, String> getAppMasterIds() {
        return this.appMasterIds;
    }

    public Map<String, List<String>> getAppExtIds() {
        return this.appExtIds;
    }

    public boolean isRuntime() {
        return this.runtime;
    }

    public void setRuntime(boolean runtime) {
        this.runtime = runtime;
    }

    public CtBizAppTreeBuilder() {
    }

    public TreeNode buildTree() {
        if (this.appMasterIds.isEmpty())
            buildAppMasterIdMap();
        if (isRuntime()) {
            // In runtime mode the maps are still built, but megerExtApp is not applied to the
            // returned tree.
            this.rootNode = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app");
            return this.rootNode;
        }
        this.rootNode = buildDesignTreeNodes();

        this.rootNode = megerExtApp(this.rootNode);

        return this.rootNode;
    }

    /**
     * Walks each cloud's app nodes. An app with no entry or a blank master id in appMasterIds is
     * removed. An extension is removed when getChildPath finds its master under the same cloud.
     * Example: master A and extension B (masterid A) under cloud C: B maps to A, A differs from B,
     * and C contains A, so only A stays. If A sits in another cloud, B stays.
     */
    private TreeNode megerExtApp(TreeNode root) {
        List<TreeNode> clouds = root.getChildren();
        if (clouds == null) {
            return root;
        }
        if (root.getChildren() == null || root.getChildren().isEmpty()) {
            return root;
        }
        Iterator<TreeNode> cloudIterator = root.getChildren().iterator();
        while (cloudIterator.hasNext()) {
            TreeNode cloudNode = cloudIterator.next();
            if (cloudNode.getChildren() == null || cloudNode.getChildren().isEmpty()) {
                continue;
            }
            Iterator<TreeNode> appIterator = cloudNode.getChildren().iterator();
            while (appIterator.hasNext()) {
                TreeNode appNode = appIterator.next();
                String masterId = getAppMasterIds().get(appNode.getId());
                if (StringUtils.isBlank(masterId)) {
                    appIterator.remove();
                } else if (!StringUtils.equals(appNode.getId(), masterId)) {
                    if (!cloudNode.getChildPath(masterId).isEmpty()) {
                        appIterator.remove();
                    }
                }
            }
        }
        return root;
    }

    private void buildAppMasterIdMap() {
        this.appMasterIds = new HashMap<>();
        this.appExtIds = new HashMap<>();
        DynamicObjectCollection allApps = BizAppServiceHelp.getAllBizApps();
        for (DynamicObject app : allApps) {
            String type = app.getString("type");
            String id = app.getString("id");

            String masterId = id;
            // Type "2" marks an extension, whose master comes from masterid; any other type is its
            // own master. Example: M (other type) and X (type 2, masterid M) give M→M and X→M, and
            // appExtIds M→[M, X] in query order.
            if (StringUtils.equals("2", type)) {
                masterId = app.getString("masterid");
            }
            this.appMasterIds.put(id, masterId);

            if (!this.appExtIds.containsKey(masterId)) {
                this.appExtIds.put(masterId, new ArrayList<String>());
            }
            this.appExtIds.get(masterId).add(id);
        }
    }

    private TreeNode buildDesignTreeNodes() {
        TreeNode root = new TreeNode();
        // The root id "0" is the parent id that getCloudData gives every cloud node.
        root.setId("0");
        root.setText(ResManager.loadKDString("业务云", "BizAppTreeBuilder_0", "bos-botp-formplugin", new Object[0]));
        root.setParentid("");
        root.setIsOpened(Boolean.TRUE);

        Map<String, TreeNode> allNodes = new HashMap<>(16);

        List<TreeNode> cloudNodes = getCloudData();
        for (TreeNode node : cloudNodes) {
            allNodes.put(node.getId(), node);
        }

        List<TreeNode> appNodes = getAppData();
        for (TreeNode node : appNodes) {
            allNodes.put(node.getId(), node);
        }

        // The root is not in allNodes, so any node whose parent id is missing from the map ends up
        // under the root. That covers every cloud, and any app whose bizcloud matches no cloud id.
        for (TreeNode node : allNodes.values()) {
            TreeNode parentNode = allNodes.get(node.getParentid());
            if (parentNode != null) {
                parentNode.addChild(node);
                continue;
            }
            root.addChild(node);
        }
        return root;
    }

    private List<TreeNode> getCloudData() {
        List<TreeNode> cloudNodes = new ArrayList<>();
        DynamicObjectCollection clouds = BizCloudServiceHelp.getAllBizClouds();
        for (DynamicObject cloud : clouds) {
            TreeNode node = new TreeNode();
            String nodeID = cloud.getString("id");
            node.setText(cloud.getString("name"));
            node.setParentid("0");
            node.setId(nodeID);
            cloudNodes.add(node);
        }
        return cloudNodes;
    }

    private List<TreeNode> getAppData() {
        List<TreeNode> appNodes = new ArrayList<>();
        DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
        for (DynamicObject app : apps) {
            TreeNode node = new TreeNode();
            // An app's parent is its bizcloud value, which links it to the cloud node with that
            // id.
            String parentId = app.getString("bizcloud");
            String nodeID = app.getString("id");
            node.setId(nodeID);
            node.setParentid(parentId);
            node.setText(app.getString("name"));
            appNodes.add(node);
        }
        return appNodes;
    }
}
