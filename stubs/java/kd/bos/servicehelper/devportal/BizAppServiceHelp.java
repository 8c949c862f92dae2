// Stand-in for the host platform's business app service: the records of bos_devportal_bizapp and their runtime tree.
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;

public class BizAppServiceHelp {
    public static DynamicObjectCollection getAllBizApps() {
        DynamicObjectCollection apps = new DynamicObjectCollection();
        apps.addAll(stub.Orm.load("bos_devportal_bizapp", null, "number", 0));
        return apps;
    }

    /** The root "0", its clouds, and under each cloud its apps (extension apps, type "2", left out). */
    public static Object getRuntimeSubsysTree(Object clouds, Object apps, Object options, String level) {
        TreeNode root = new TreeNode("", "0", "root");
        Map<String, TreeNode> cloudNodes = new HashMap<>();
        for (DynamicObject cloud : BizCloudServiceHelp.getAllBizClouds()) {
            TreeNode node = new TreeNode("0", cloud.getString("id"), cloud.getString("name"));
            cloudNodes.put(node.getId(), node);
            root.addChild(node);
        }
        if ("app".equals(level)) {
            for (DynamicObject app : getAllBizApps()) {
                TreeNode cloud = cloudNodes.get(app.getString("bizcloud"));
                if (cloud != null && !"2".equals(app.getString("type"))) {
                    cloud.addChild(new TreeNode(cloud.getId(), app.getString("id"), app.getString("name")));
                }
            }
        }
        return root;
    }
}
