/*
 * Opens one bill, named by the custom parameters "billFormId" and "billId", as a new tab in the
 * "tabbills" control once data is bound. Optional custom parameters shape how it opens.
 * "track_checkrightappids" is a JSON map from entity number to the app id used for permission
 * checks. "botp_track_edit_status" picks edit or view mode. "botp_track_cust_plugin" lists extra
 * plug-in class names to add to the bill form.
 */
package kd.bos.form.plugin.ctbotp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;

public class CtLookUpTrackerEdit extends AbstractFormPlugin implements TreeNodeClickListener {
    private static final String KEY_TABBILLS = "tabbills";
    /**
     * Filled lazily on the first getCheckRightAppIds call and reused for the rest of this plug-in
     * instance's life.
     */
    private Map<String, String> checkRightAppIds;

    /**
     * 获取各单据用于校验权限的服务应用ID<br>
     * 该参数以json字符串形式传入，这里解析为Map
     */
    private Map<String, String> getCheckRightAppIds() {
        if (this.checkRightAppIds == null) {
            //获取被展示的单据 服务应用ID
            String appIds = (String) this.getView().getFormShowParameter().getCustomParam("track_checkrightappids");
            if (StringUtils.isBlank(appIds)) {
                // A blank parameter yields an empty map, so a lookup returns null and no app id is
                // passed on.
                this.checkRightAppIds = new HashMap<>();
            } else {
                this.checkRightAppIds = SerializationUtils.fromJsonString(appIds, Map.class);
            }
        }
        return this.checkRightAppIds;
    }

    /**
     * 是否显示单据的编辑状态
     */
    private boolean isShowEditStatus() {
        boolean isEditStatus = false;
        String showStatusParam = (String) this.getView().getFormShowParameter().getCustomParam("botp_track_edit_status");
        if (StringUtils.isNotBlank(showStatusParam)) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other text
            // leaves the bill in view mode.
            isEditStatus = Boolean.parseBoolean(showStatusParam);
        }
        return isEditStatus;
    }

    /**
     * 获取单据的自定义插件
     *
     * @return 要添加的自定义插件集合
     */
    private List<String> getCustPlugins() {
        String custPlugParam = (String) this.getView().getFormShowParameter().getCustomParam("botp_track_cust_plugin");
        if (StringUtils.isBlank(custPlugParam)) {
            return new ArrayList<>(0);
        }

        // Example: "a,b, ,a" gives [a, b]. Blank entries are dropped and later repeats are
        // skipped, so the first occurrence keeps its order.
        String[] custPlugClassNames = StringUtils.split(custPlugParam, ",");
        List<String> list = new ArrayList<>(custPlugClassNames.length);
        // 去掉空项和重复项
        for (String className : custPlugClassNames) {
            if (StringUtils.isNotBlank(className) && !list.contains(className)) {
                list.add(className);
            }
        }

        return list;
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.showBill();
    }

    /**
     * 展示参数中指定的单据
     */
    private void showBill() {
        String billFormId = (String) this.getView().getFormShowParameter().getCustomParam("billFormId");
        // The bill id arrives as a string; a non-blank value that is not a valid long makes
        // Long.parseLong throw NumberFormatException.
        String billId = (String) this.getView().getFormShowParameter().getCustomParam("billId");
        if (StringUtils.isBlank(billId)) {
            return;
        }
        BillShowParameter showParameter = this.createBillShowParameter(billFormId, Long.parseLong(billId));
        // The null check lets an overriding createBillShowParameter skip showing the bill.
        if(showParameter != null) {
            this.getView().showForm(showParameter);
        }

    }

    protected BillShowParameter createBillShowParameter(String entityNumber, Long billId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(entityNumber);
        // The bill is opened with the license check ignored and tagged as called from the tracker
        // source type.
        showParameter.getCustomParams().put("isIgnoreLicense", true);
        // 当前来源是BOTP跟综
        showParameter.getCustomParams().put("bos_call_source_type", "botp_track");
        // 配置服务应用ID，当有这一项属性时，校验时使用此服务应用ID，需要校验权限
        String appId = this.getCheckRightAppIds().get(entityNumber);
        // The permission app id is set only when the map has a non-blank value for this entity
        // number.
        if (StringUtils.isNotBlank(appId)) {
            showParameter.getCustomParams().put("checkRightAppId", appId);
        }
        showParameter.setPkId(billId);
        boolean isEditStatus = this.isShowEditStatus();
        if (isEditStatus) {
            showParameter.setStatus(OperationStatus.EDIT);
        } else {
            // In view mode the bill's own title is hidden and the tab caption becomes the entity
            // display name, then " - ", then the localized view suffix.
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setShowTitle(false);
            //标题
            MainEntityType mainType=EntityMetadataCache.getDataEntityType(entityNumber);
            showParameter.setCaption(String.format(
                    ResManager.loadKDString("%1$s%2$s查看", "LookUpTrackerEdit_2", "bos-botp-formplugin"),
                    mainType.getDisplayName().toString(), " - "));
        }
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        showParameter.getOpenStyle().setTargetKey(KEY_TABBILLS);
        // closeCallback
        CloseCallBack closeCallBack = new CloseCallBack(this, entityNumber);
        showParameter.setCloseCallBack(closeCallBack);
        // 向单据加自定义插件
        List<String> custPlugins = getCustPlugins();
        if (!custPlugins.isEmpty()) {
            // Class names are added in the de-duplicated order from getCustPlugins.
            for (String custPlugin : custPlugins) {
                showParameter.addCustPlugin(custPlugin);
            }
        }
        // The form is flagged as already having permission, so the "checkRightAppId" entry is the
        // only permission hint passed.
        showParameter.setHasRight(true);
        return showParameter;
    }
}
