/*
 * Checks whether the current user holds a given permission item on the ct_botp_crlist form within
 * an app, using the DIM_ORG dimension; the list plugin calls hasRight with the modify item before
 * both of its toolbar actions.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 单据转换规则权限检查类
 */
public class CtConvertRuleRightChecker {

    /**
     * 单据转换规则权限功能项ID
     */
    public static final String PerItem_View = "47150e89000000ac";

    /**
     * 单据转换规则新增权限功能项ID
     */
    public static final String PerItem_New = "47156aff000000ac";

    /**
     * 单据转换规则修改权限功能项ID
     */
    public static final String PerItem_Modify = "4715a0df000000ac";

    /**
     * 单据转换规则拷贝权限功能项ID
     */
    public static final String PerItem_Copy = "4730fc9f000020ae";

    /**
     * 单据转换规则删除权限功能项ID
     */
    public static final String PerItem_Delete = "4715e1f1000000ac";

    /**
     * 权限点
     */
    private static final String FORMID_CONVERT_RULE = "ct_botp_crlist";
    
    private static final String PER_ISO_DIM_TYPE_ORG = "DIM_ORG";

    /**
     * 校验用户权限
     * @param permItemId 功能权限点
     * @return
     */
    public static boolean hasRight(String appId, String permItemId) {
        // The user id from the request context must parse as a long; the org list holds only the
        // value 0, and only a result of 1 from the permission service counts as granted.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(0L);
        int result = PermissionServiceHelper.checkPermission(userId, PER_ISO_DIM_TYPE_ORG, orgIds, appId, FORMID_CONVERT_RULE, permItemId);
        return result == 1;
    }
}
