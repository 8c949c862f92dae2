/*
 * Keeps the page's conversion rule tree in the plugin's page cache as JSON under "Rules". Each
 * lookup, add, modify or delete call deserializes the whole tree, works on that copy, and writes
 * it back when it changes something. Changes are recorded as newed, changed or deleted flags on
 * tree nodes; nodes are never removed. putRootRuleNode must have stored a tree before the other
 * rule methods run, or they throw a KDBizException. The class also reads the source and target
 * bill number and app id from the form's "sourceInfo" and "targetInfo" custom parameters, and
 * tenant and data center values from the view's page cache. It caches the source bill element tree
 * and the function type XML.
 */
package kd.bos.designer.ctbotp;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ctbotp.CtConvertRuleElement;
import kd.bos.entity.ctbotp.plugin.tracker.args.CtLoadFuncTypesEventArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertFuncLoader;
import kd.bos.entity.function.FunctionType;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.metadata.ctbotp.CtConvertRuleMetadata;
import kd.bos.metadata.ctbotp.CtRuleTreeNode;
import kd.bos.service.ctbotp.utils.CtTenantPathUtils;

public class CtRuleCacheHelper {
    /**
     * Resource project name passed to ResManager.loadKDString for the error texts below.
     */
    private static final String BOS_CTBOTP_PLUGIN = "bos-ctbotp-formplugin";
    private static final String CACHEKEY_RULES = "Rules";
    private static final String CACHEKEY_SOURCE_BILL_TREENODE = "SourceBillTreeNode";

    /**
     * 把根节点规则放入缓存，缓存标识为“Rules”
     * @param plugin  表单插件实例
     * @param rootNode
     */
    public static void putRootRuleNode(AbstractFormPlugin plugin, CtRuleTreeNode rootNode){
        String json = SerializationUtils.toJsonString(rootNode);
        plugin.getPageCache().put(CACHEKEY_RULES,json);
    }

    /**
     * 从缓存读取转换规则树的根节点，缓存标识为“Rules”
     * @param plugin
     * @return
     */
    public static CtRuleTreeNode getRootRuleNode(AbstractFormPlugin plugin){
        String json = plugin.getPageCache().get(CACHEKEY_RULES);
        if(StringUtils.isBlank(json)){
            throw new KDBizException(ResManager.loadKDString("从缓存中读取转换规则树失败。","CtConvertRuleEdit_51",BOS_CTBOTP_PLUGIN));
        }
        // Each call returns a fresh copy, so changes to the returned nodes reach the cache only if
        // they are passed to putRootRuleNode again.
        return SerializationUtils.fromJsonString(json, CtRuleTreeNode.class);
    }

    /**
     * 根据规则Id从缓存中查找规则对象
     * @param plugin  表单插件实例
     * @param ruleId
     * @return
     */
    public static CtConvertRuleMetadata getRule(AbstractFormPlugin plugin, String ruleId){
        CtRuleTreeNode rootNode = getRootRuleNode(plugin);
        return getRule(rootNode, ruleId);
    }

    /**
     * A blank ruleId yields null instead of an error, so a rule without a parent reaches
     * buildRuleNode with a null parent. An id not found in the tree throws. The found rule gets
     * its tenant fields filled by setTenantInfo.
     */
    private static CtConvertRuleMetadata getRule(CtRuleTreeNode rootNode, String ruleId){
        if(StringUtils.isBlank(ruleId)){
            return null;
        }
        CtRuleTreeNode currRuleNode = rootNode.searchRule(ruleId);
        if(currRuleNode == null){
            String errMessage = MessageFormat.format(ResManager.loadKDString("从缓存中读取转换规则[{0}]失败。","CtConvertRuleEdit_52",BOS_CTBOTP_PLUGIN), ruleId);
            throw new KDBizException(errMessage);
        }
        CtConvertRuleMetadata ruleMetadata = currRuleNode.deserialize(rootNode);
        setTenantInfo(ruleMetadata.getRuleElement());
        return ruleMetadata;
    }

    /**
     * 添加规则
     * @param plugin  表单插件实例
     * @param  ruleMetadata  要添加的规则
     * @return
     */
    public static CtRuleTreeNode addRule(AbstractFormPlugin plugin, CtConvertRuleMetadata ruleMetadata){
        // The rule is stamped with the current ISV before its node is built, and the same ISV id
        // is passed to buildRuleNode.
        String currentIsv = ISVService.getISVInfo().getId();
        ruleMetadata.setIsv(currentIsv);
        CtRuleTreeNode rootNode = getRootRuleNode(plugin);
        CtConvertRuleMetadata parentRuleMeta = getRule(rootNode, ruleMetadata.getParentId());
        CtRuleTreeNode ruleNode= CtRuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
        ruleNode.setNewed(true);
        if(StringUtils.isBlank(ruleMetadata.getParentId())){ //没有父规则：添加到根规则
            // Children are keyed by node id, so an existing child with the same id would be
            // replaced.
            rootNode.getChildren().put(ruleNode.getId(), ruleNode);
        }else{//添加到现有规则下
            CtRuleTreeNode parentNode = rootNode.searchRule(ruleNode.getParentId());
            if(parentNode == null){
                throw new KDBizException(ResManager.loadKDString("把规则添加到规则树上时，没有搜索到父级规则，添加失败。","CtConvertRuleEdit_53",BOS_CTBOTP_PLUGIN));
            }
            parentNode.getChildren().put(ruleNode.getId(), ruleNode);
        }
        // Writing the tree back is what makes the addition visible to later calls, because
        // rootNode is only a deserialized copy.
        putRootRuleNode(plugin, rootNode);

        return ruleNode;
    }

    /**
     * 更新规则
     * @param plugin  表单插件实例
     * @param ruleMetadata
     */
    public static void modifyRule(AbstractFormPlugin plugin, CtConvertRuleMetadata ruleMetadata){
        // Only the design JSON of the existing node is replaced; its children and other flags stay
        // as they were. The node rebuilt from the new metadata is used just to produce that JSON.
        CtRuleTreeNode rootNode = getRootRuleNode(plugin);
        CtRuleTreeNode ruleNode = rootNode.searchRule(ruleMetadata.getId());
        if(ruleNode == null){
            throw new KDBizException(ResManager.loadKDString("在规则树上没有找到当前修改的规则，更新规则失败。","CtConvertRuleEdit_54",BOS_CTBOTP_PLUGIN));
        }
        String currentIsv = ISVService.getISVInfo().getId();
        CtConvertRuleMetadata parentRuleMeta = getRule(rootNode, ruleMetadata.getParentId());
        CtRuleTreeNode newNode = CtRuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
        ruleNode.setDesignJson(newNode.getDesignJson());
        ruleNode.setChanged(true);

        putRootRuleNode(plugin, rootNode);
    }

    /**
     * 删除规则后，将根节点规则重新放回缓存，并返回一个查找到的新的当前节点
     * @param plugin  表单插件实例
     * @param ruleId
     * @return
     */
    public static CtRuleTreeNode deleteRule(AbstractFormPlugin plugin, String ruleId){
        // Marks the rule and every descendant as deleted, and leaves them in the tree. It returns
        // the parent node when the parent id is found. Otherwise it returns the first non-deleted
        // root child in map iteration order, or null when there is none or the rule id is unknown.
        CtRuleTreeNode rootNode = getRootRuleNode(plugin);
        CtRuleTreeNode currNode = rootNode.searchRule(ruleId);
        if(currNode == null){
            return null;//既然没有删除，就没有必要继续，直接返回null
        }
        currNode.setDeleted(true);
        List<CtRuleTreeNode> allChildren = currNode.mergeAllChildren();
        for(CtRuleTreeNode node : allChildren){
            node.setDeleted(true);
        }
        putRootRuleNode(plugin, rootNode);
        CtRuleTreeNode parentNode = rootNode.searchRule(currNode.getParentId());
        if(parentNode == null){//父级不存在，说明已经删除到了根节点，那就把新的根节点的第一个子节点返回
            for(CtRuleTreeNode node : rootNode.getChildren().values()) {
                if(!node.isDeleted()) {//已经被删除的不返回，落实到缓存树上检查
                    return node;
                }
            }
            return null;
        }else{
            return parentNode;
        }
    }

    /**
     * 获取当前正在编辑的转换对，源单标识
     * @param view  表单实例
     * @return
     */
    public static String getSourceEntityNumber(IFormView view){
        // Unchecked cast of the "sourceInfo" custom parameter; a missing parameter throws a
        // NullPointerException. The same holds for "targetInfo" below.
        Map<String,String> sourceMap = (Map<String,String>)view.getFormShowParameter().getCustomParam("sourceInfo");
        return sourceMap.get("SourceBill");
    }

    /**
     * 获取当前正在编辑的转换对，源单应用Id
     * @param view  表单实例
     * @return
     */
    public static String getSourceBizAppId(IFormView view){
        Map<String,String> sourceMap = (Map<String,String>)view.getFormShowParameter().getCustomParam("sourceInfo");
        return sourceMap.get("SourceAppId");
    }

    /**
     * 获取当前正在编辑的转换对，源单租户
     * @param view  表单实例
     * @return
     */
    public static String getSourceTenant(IFormView view){
        return view.getPageCache().get("SourceTenant");
    }

    /**
     * Like the tenant getters, it reads the page cache, so it returns null unless a value was
     * stored under this key.
     */
    public static String getSourceDataCenter(IFormView view){
        return view.getPageCache().get("SourceDataCenter");
    }

    /**
     * 获取当前正在编辑的转换对，目标单标识
     * @param view  表单实例
     * @return
     */
    public static String getTargetEntityNumber(IFormView view){
        Map<String,String> targetMap = (Map<String,String>)view.getFormShowParameter().getCustomParam("targetInfo");
        return targetMap.get("TargetBill");
    }

    /**
     * 获取当前正在编辑的转换对，目标单应用Id
     * @param view  表单实例
     * @return
     */
    public static String getTargetAppId(IFormView view){
        Map<String,String> targetMap = (Map<String,String>)view.getFormShowParameter().getCustomParam("targetInfo");
        return targetMap.get("TargetAppId");
    }

    /**
     * 获取当前正在编辑的转换对，目标单租户
     * @param view  表单实例
     * @return
     */
    public static String getTargetTenant(IFormView view){
        return view.getPageCache().get("TargetTenant");
    }

    public static String getTargetDataCenter(IFormView view){
        return view.getPageCache().get("TargetDataCenter");
    }
    /**
     * 获取当前正在编辑的转换对，源单的元素树结构，json字符串
     * @param plugin  表单插件实例
     * @return
     */
    public static String getSourceBillTreeNode(AbstractFormPlugin plugin){
        return plugin.getPageCache().get(CACHEKEY_SOURCE_BILL_TREENODE);
    }

    /**
     * 将单据的元素树放入缓存，下次可避免重复重新计算单据元素树结构
     * @param plugin
     * @param billNodeJson  
     * @return
     */
    public static String putSourceBillTreeNode(AbstractFormPlugin plugin, String billNodeJson){
        plugin.getPageCache().put(CACHEKEY_SOURCE_BILL_TREENODE, billNodeJson);
        return billNodeJson;
    }

    /**
     * 从缓存获取函数的xml，若缓存没有，则重新计算
     * @param plugin  表单插件实例
     * @return
     */
    public static String getFuncsXML(AbstractFormPlugin plugin){
        // Computed once and kept in the page cache under "functiontypes". On a miss, the common
        // and business cloud function types are merged, the types in the Common,
        // MultiSelectBaseData, BOTP and BD groups are dropped, and the rest is serialized to XML.
        // Function groups themselves are not filtered.
        String funcsXML = plugin.getPageCache().get("functiontypes");
        if(StringUtils.isBlank(funcsXML)){
            FunctionTypes functionTypes= FunctionTypes.getCommonFuncs();
            FunctionTypes cloudFunc = CtConvertFuncLoader.loadBizCloudFuncTypes();
            functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
            CtLoadFuncTypesEventArgs args = new CtLoadFuncTypesEventArgs(functionTypes);
            List<FunctionType> removefunctionTypeList = new ArrayList<>();
            List<FunctionType> functionTypeList = args.getFuncTypes().getFunctionTypes();
            for (FunctionType functionType : functionTypeList) {
                String groupId = functionType.getGroupId();
                if (groupId.equals("Common") ||
                        groupId.equals("MultiSelectBaseData") ||
                        groupId.equals("BOTP") ||
                        groupId.equals("BD")) {
                    // Matches are collected first and removed after the loop, because removing
                    // while iterating would throw a ConcurrentModificationException. A type with a
                    // null group id would throw at equals.
                    removefunctionTypeList.add(functionType);
                }
            }
            functionTypeList.removeAll(removefunctionTypeList);
            funcsXML = FunctionTypes.serializeToXML(args.getFuncTypes());
            plugin.getPageCache().put("functiontypes", funcsXML);
        }
        return funcsXML;
    }

    /**
     * Does nothing when the rule has no tenant path or the lookup finds no record. Otherwise it
     * copies tenantid, accountid and accountnumber from the record's sourcetenant and targettenant
     * objects into the rule's source and target fields.
     */
    public static void setTenantInfo(CtConvertRuleElement ruleElement) {
        if (StringUtils.isNotBlank(ruleElement.getTenantPath())) {
            DynamicObject tenantPath = CtTenantPathUtils.getTenantPath(ruleElement.getTenantPath());
            if (tenantPath != null) {
                DynamicObject sourceTenant = (DynamicObject) tenantPath.get("sourcetenant");
                ruleElement.setSourceTenant(sourceTenant.getString("tenantid"));
                ruleElement.setSourceDataCenter(sourceTenant.getString("accountid"));
                ruleElement.setSourceAccountNumber(sourceTenant.getString("accountnumber"));

                DynamicObject targetTenant = (DynamicObject) tenantPath.get("targettenant");
                ruleElement.setTargetTenant(targetTenant.getString("tenantid"));
                ruleElement.setTargetDataCenter(targetTenant.getString("accountid"));
                ruleElement.setTargetAccountNumber(targetTenant.getString("accountnumber"));
            }
        }
    }


}
