/*
 * Manages the "pluginpolicy" entry grid of a form view. It opens modal dialogs that register a new
 * plugin or edit an existing one, and it writes what those dialogs return back into entry rows.
 * Each row stores some plugin fields in their own columns and also the whole CRPlugin serialized
 * as JSON in f_pl_plugin. Type 0 rows come from the "ide_registerplugin" dialog and type 1
 * (script) rows come from the script plugin dialogs. Each show method registers a CloseCallBack on
 * the passed plugin with action key "btnaddplug", "btnaddjsplug" or "btnmodifyplug", and the
 * returned data is written by the receive methods. Both modify steps use the grid's current row
 * index, so the row that gets updated is whichever row is current when the result arrives.
 */
package kd.bos.designer.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class CtPlugPolicyHelper {
    /**
     * Map keys shared with the plugin dialogs: convertToPlugin reads them from returned data, and
     * convertToParams and getPlugins write them into data sent to the dialogs.
     */
    private static final String CLASS_NAME = "ClassName";
    private static final String ENABLED = "Enabled";
    private static final String DISPLAY_NAME = "DisplayName";
    private static final String DESCRIPTION = "Description";

    /**
     * Opens "ide_registerplugin" as a modal dialog with no plugin preset, so it works as an "add"
     * dialog. The close callback key "btnaddplug" identifies the result that receiveNewPlug
     * stores.
     */
    public static void showAddPlugForm(IFormView view, AbstractFormPlugin plugin) {
        //打开插件注册表单
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("formId", "ide_registerplugin");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(para);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "btnaddplug"));
        // Sends the class names already registered in the grid, so the dialog gets the current
        // list; each entry holds only ClassName.
        List<Map<String, Object>> list = getPlugins(view);
        showParameter.setCustomParam("plugins", list);
        view.showForm(showParameter);
    }

    /**
     * Appends exactly one row per call. The cast assumes the dialog returned a Map with the
     * ClassName, Enabled, DisplayName and Description keys. convertToPlugin always sets type 0.
     */
    public static void receiveNewPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map<String, Object>) returnData;
        CRPlugin crPlugin = convertToPlugin(plugParams);
        String json = SerializationUtils.toJsonString(crPlugin);
        view.getModel().createNewEntryRow("pluginpolicy");
        // createNewEntryRow appends at the end, so the new row sits at count minus one. For
        // example, with 3 existing rows the count becomes 4 and every value below is written to
        // index 3.
        int rowCount = view.getModel().getEntryRowCount("pluginpolicy");
        view.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), rowCount - 1);
        view.getModel().setValue("f_pl_classname", crPlugin.getClassName(), rowCount - 1);
        view.getModel().setValue("f_pl_displayname", crPlugin.getDisplayName(), rowCount - 1);
        view.getModel().setValue("f_pl_description", crPlugin.getDescription(), rowCount - 1);
        view.getModel().setValue("f_pl_plugin", json, rowCount - 1);
        view.getModel().setValue("f_pl_type", String.valueOf(crPlugin.getType()), rowCount - 1);
    }

    /**
     * Opens the script plugin picker filtered to "convertplugin" scripts for the source bill. The
     * "value" parameter carries a serialized empty list, and the result comes back under
     * "btnaddjsplug".
     */
    public static void showAddJSPlugForm(IFormView view, AbstractFormPlugin plugin) {
        String scriptTypeFilter = "convertplugin";
        String bizAppId = "";
        // The source bill number comes from the form's "sourceInfo" custom parameter.
        String entityNumber = CtRuleCacheHelper.getSourceEntityNumber(view);
        List<Map<String, Object>> plugIns = new ArrayList<Map<String, Object>>();
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("ide_register_ks_plugin");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(new CloseCallBack(plugin, "btnaddjsplug"));
        parameter.setCustomParam("bizpagenumber", entityNumber);
        parameter.setCustomParam("scripttypefilter", scriptTypeFilter);
        if (StringUtils.isNotBlank(bizAppId)) {
            parameter.setCustomParam("bizappid", bizAppId);
        }
        parameter.setCustomParam("value", SerializationUtils.toJsonString(plugIns));
        view.showForm(parameter);
    }

    /**
     * Appends one type 1 row for each selected script whose class name is not already in the grid.
     * Names already present are skipped silently.
     */
    public static void receiveNewJSPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        int rowCount = view.getModel().getEntryRowCount("pluginpolicy");
        // Collects the non-blank class names of every existing row. Each added name also joins
        // this set, so a name repeated within one selection is added only once.
        HashSet<String> classNames = new HashSet<String>();
        for (int row = 0; row < rowCount; row++) {
            String className = (String) view.getModel().getValue("f_pl_classname", row);
            if (StringUtils.isNotBlank(className) && !classNames.contains(className)) {
                classNames.add(className);
            }
        }
        // The result is a list of maps, each read for ClassName and FPK; an empty selection leaves
        // the grid untouched.
        List<Map<String, Object>> selectItems = (List<Map<String, Object>>) returnData;
        if (selectItems.size() <= 0) {
            return;
        }
        // The row index starts at the old row count and advances only when a row is really
        // created, so each setValue hits the row just appended. For example, with 2 existing rows
        // and a selection [A, B] where A already exists, A is skipped and B is written at index 2.
        int row = rowCount;
        for (Map<String, Object> item : selectItems) {
            String name = (String) item.get(CLASS_NAME);
            if (classNames.contains(name)) {
                continue;
            }
            classNames.add(name);
            CRPlugin crPlugin = new CRPlugin();
            // Type 1 is the value that showModifyPlugForm and receiveModifyPlug test to route a
            // row to the script editing path.
            crPlugin.setType(1);
            crPlugin.setClassName(name);
            crPlugin.setEnabled(true);
            // The script id (FPK) is kept in the JSON, and showModifyJSPlugForm later uses it to
            // look up the script's bizappid.
            crPlugin.setScriptId((String) item.get("FPK"));
            String json = SerializationUtils.toJsonString(crPlugin);
            view.getModel().createNewEntryRow("pluginpolicy");
            view.getModel().setValue("f_pl_classname", crPlugin.getClassName(), row);
            view.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), row);
            view.getModel().setValue("f_pl_type", crPlugin.getType(), row);
            view.getModel().setValue("f_pl_plugin", json, row);
            row++;
        }
    }

    /**
     * Edits the grid's current row. It returns without opening anything when that row has no
     * plugin JSON.
     */
    public static void showModifyPlugForm(IFormView view, AbstractFormPlugin plugin) {
        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");
        String json = (String) view.getModel().getValue("f_pl_plugin", row);
        if (StringUtils.isBlank(json))
            return;
        CRPlugin crPlugin = SerializationUtils.fromJsonString(json, CRPlugin.class);
        // The Enabled column is overlaid on the deserialized plugin because it can be newer than
        // the JSON: receiveModifyJsPlug updates only the column. Unboxing throws a
        // NullPointerException if the cell holds null.
        boolean enabled = (boolean) view.getModel().getValue("f_pl_enabled", row);
        crPlugin.setEnabled(enabled);
        // Script rows go to the script editor; all other types reopen "ide_registerplugin" with
        // the current values, the row index as rowKey and isEdit set to true.
        if (crPlugin.getType() == 1) {
            showModifyJSPlugForm(view, plugin, crPlugin);
        } else {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("ide_registerplugin");
            Map<String, Object> currentPlugin = convertToParams(crPlugin);
            parameter.setCustomParam("rowKey", row);
            parameter.setCustomParam("plugin", currentPlugin);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCloseCallBack(new CloseCallBack(plugin, "btnmodifyplug"));
            List<Map<String, Object>> list = getPlugins(view);
            parameter.setCustomParam("plugins", list);
            parameter.setCustomParam("isEdit", true);
            view.showForm(parameter);
        }
    }

    /**
     * Returns silently when the plugin has no script id, or when no "ide_pluginscript" record with
     * that id has a non-blank bizappid. The try-with-resources block closes the DataSet before the
     * dialog opens.
     */
    private static void showModifyJSPlugForm(IFormView view, AbstractFormPlugin plugin, CRPlugin crPlugin) {
        if (StringUtils.isBlank(crPlugin.getScriptId()))
            return;
        String bizAppId = null;
        ORM orm = ORM.create();
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", crPlugin.getScriptId())};
        try (DataSet ds = orm.queryDataSet("kd.bos.designer.ctbotp.CtPlugPolicyHelper", "ide_pluginscript", "id,bizappid", filters)) {
            if (ds.hasNext()) {
                bizAppId = ds.next().getString("bizappid");
            }
        }
        if (StringUtils.isBlank(bizAppId))
            return;
        Map<String, Object> currentPlugin = new HashMap<String, Object>();
        currentPlugin.put("FPK", crPlugin.getScriptId());
        currentPlugin.put("Type", crPlugin.getType());
        currentPlugin.put("ClassName", crPlugin.getClassName());
        currentPlugin.put("BizAppId", bizAppId);
        currentPlugin.put("Enabled", crPlugin.isEnabled());
        AbstractGrid grid = view.getControl("pluginpolicy");
        // Here rowKey is the grid's focus row rather than the model's current row index used
        // elsewhere in this class.
        int rowKey = grid.getEntryState().getFocusRow();
        FormShowParameter param = new FormShowParameter();
        param.setFormId("ide_edit_ks_plugin");
        param.setCustomParam("rowKey", rowKey);
        param.setCustomParam("plugin", currentPlugin);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(new CloseCallBack(plugin, "btnmodifyplug"));
        view.showForm(param);
    }

    /**
     * Reads the type from the row's stored JSON to pick the update path. A row with blank JSON is
     * treated as a Java plugin. The f_pl_type column is not rewritten here.
     */
    public static void receiveModifyPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map<String, Object>) returnData;
        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");
        String oldJson = (String) view.getModel().getValue("f_pl_plugin", row);
        if (StringUtils.isNotBlank(oldJson)) {
            CRPlugin oldPlugin = SerializationUtils.fromJsonString(oldJson, CRPlugin.class);
            if (oldPlugin.getType() == 1) {
                receiveModifyJsPlug(view, plugin, returnData);
                return;
            }
        }
        // Rebuilds the plugin from the dialog values, which resets its type to 0 and drops fields
        // such as the script id. The whole JSON in the row is then replaced.
        CRPlugin crPlugin = convertToPlugin(plugParams);
        String json = SerializationUtils.toJsonString(crPlugin);
        view.getModel().setValue("f_pl_enabled", crPlugin.isEnabled(), row);
        view.getModel().setValue("f_pl_classname", crPlugin.getClassName(), row);
        view.getModel().setValue("f_pl_displayname", crPlugin.getDisplayName(), row);
        view.getModel().setValue("f_pl_description", crPlugin.getDescription(), row);
        view.getModel().setValue("f_pl_plugin", json, row);
    }

    /**
     * Changes only the Enabled column. The JSON in f_pl_plugin keeps its earlier enabled flag,
     * which is why showModifyPlugForm reads the column back.
     */
    public static void receiveModifyJsPlug(IFormView view, AbstractFormPlugin plugin, Object returnData) {
        if (returnData == null) {
            return;
        }
        Map<String, Object> plugParams = (Map<String, Object>) returnData;
        int row = view.getModel().getEntryCurrentRowIndex("pluginpolicy");
        view.getModel().setValue("f_pl_enabled", plugParams.get("Enabled"), row);
    }

    /**
     * Builds the map that the registration dialog receives, the reverse of convertToPlugin apart
     * from the type. The "_Type_" entry is set to "Plugin".
     */
    private static Map<String, Object> convertToParams(CRPlugin crPlugin) {
        Map<String, Object> plugParams = new HashMap<String, Object>();
        plugParams.put("_Type_", "Plugin");
        plugParams.put("ClassName", crPlugin.getClassName());
        plugParams.put(DISPLAY_NAME, crPlugin.getDisplayName());
        plugParams.put(DESCRIPTION, crPlugin.getDescription());
        plugParams.put(ENABLED, crPlugin.isEnabled());
        return plugParams;
    }

    /**
     * Casting Enabled to boolean throws a NullPointerException if the key is missing or null. The
     * type is always 0 regardless of the input.
     */
    private static CRPlugin convertToPlugin(Map<String, Object> plugParams) {
        CRPlugin crPlugin = new CRPlugin();
        crPlugin.setClassName((String) plugParams.get(CLASS_NAME));
        crPlugin.setEnabled((boolean) plugParams.get(ENABLED));
        crPlugin.setType(0);
        crPlugin.setDescription((String) plugParams.get(DESCRIPTION));
        crPlugin.setDisplayName((String) plugParams.get(DISPLAY_NAME));
        return crPlugin;
    }

    /**
     * Returns one single-key map (ClassName) per row that has plugin JSON. Rows with blank JSON
     * are skipped, so the list can be shorter than the row count, whose value is used only as the
     * initial capacity.
     */
    private static List<Map<String, Object>> getPlugins(IFormView view) {
        int rowCount = view.getModel().getEntryRowCount("pluginpolicy");
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rowCount);
        for (int row = 0; row < rowCount; row++) {
            Map<String, Object> pluginMap = new HashMap<String, Object>();
            String crplugJson = (String) view.getModel().getValue("f_pl_plugin", row);
            if (StringUtils.isBlank(crplugJson))
                continue;
            CRPlugin crPlugin = SerializationUtils.fromJsonString(crplugJson, CRPlugin.class);
            pluginMap.put(CLASS_NAME, crPlugin.getClassName());
            list.add(pluginMap);
        }
        return list;
    }


}
