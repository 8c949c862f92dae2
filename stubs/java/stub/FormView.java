// Stand-in for the host platform's form engine: a view of a form, its plug-ins, model, controls and messages.
package stub;

import com.alibaba.fastjson.JSONObject;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OperationResult;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * Runs a form's plug-in events in process and prints the lines the platform would send to the
 * browser, so messages, confirms and URLs become printed text instead of client actions.
 */
public class FormView implements IFormView {
    /** The open views, the top one first. */
    public static final Deque<FormView> STACK = new ArrayDeque<>();
    /** Where the views print what the host would show. */
    public static PrintStream out = System.out;

    protected final FormShowParameter param;
    protected final JSONObject meta;
    protected MainEntityType type;
    protected DataModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    protected final FormView parent;
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final Map<String, String> states = new TreeMap<>();
    private final Map<String, Object> actions = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private ConfirmCallBackListener pendingConfirm;

    protected FormView(FormShowParameter param, FormView parent, String metaNumber) {
        this.param = param;
        this.parent = parent;
        this.meta = Meta.file(metaNumber) == null ? new JSONObject() : Meta.file(metaNumber);
        MainEntityType found = Meta.entityType(metaNumber);
        this.type = found != null ? found : new MainEntityType(metaNumber);
        this.model = new DataModel(this, type);
        createPlugins();
    }

    /** New instances of the form's plug-ins, as the host makes for each request. */
    private void createPlugins() {
        plugins.clear();
        List<String> classes = new ArrayList<>();
        if (meta.getJSONArray("plugins") != null) {
            classes.addAll(meta.getJSONArray("plugins").toJavaList(String.class));
        }
        classes.addAll(param.getCustPlugins());
        for (String cls : classes) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(cls).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException | ClassCastException e) {
                print("[message] error: plug-in " + cls + " cannot be loaded: " + e);
            }
        }
    }

    /** A new request to the view: new plug-in instances, initialized and listening again; fields of the old ones are gone. */
    public void newRequest() {
        controls.values().forEach(Control::clearListeners);
        createPlugins();
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
    }

    /** The plug-in of the current request of the same class as the one given. */
    private AbstractFormPlugin current(Object plugin) {
        return plugins.stream().filter(p -> p.getClass() == plugin.getClass()).findFirst().orElse((AbstractFormPlugin) plugin);
    }

    /** Opens a form (a list for a ListShowParameter) as a child of the parent, firing the plug-ins' callbacks. */
    public static FormView show(FormShowParameter param, FormView parent) {
        FormView view = param instanceof ListShowParameter
                ? new ListView((ListShowParameter) param, parent)
                : new FormView(param, parent, param.getFormId());
        param.setParentPageId(parent == null ? null : parent.getPageId());
        STACK.push(view);
        view.print("[form] opened " + view.title() + (parent != null ? " (child of " + parent.getFormShowParameter().getFormId() + ")" : ""));
        view.start();
        return view;
    }

    public static FormView top() {
        return STACK.peek();
    }

    protected String title() {
        String caption = param.getCaption();
        String status = param instanceof BillShowParameter ? " " + ((BillShowParameter) param).getStatus() : "";
        return param.getFormId() + status + (caption != null ? " \"" + caption + "\"" : "") + (meta.isEmpty() ? " (bare form)" : "");
    }

    protected void start() {
        EventObject e = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
        kd.bos.form.events.LoadCustomControlMetasArgs metas = new kd.bos.form.events.LoadCustomControlMetasArgs(param);
        plugins.forEach(p -> p.loadCustomControlMetas(metas));
        kd.bos.entity.datamodel.events.GetEntityTypeEventArgs types = new kd.bos.entity.datamodel.events.GetEntityTypeEventArgs(type);
        plugins.forEach(p -> p.getEntityType(types));
        if (types.getNewEntityType() != null) {
            type = types.getNewEntityType();
            model = new DataModel(this, type);
        }
        if (param instanceof BillShowParameter && ((BillShowParameter) param).getPkId() != null && type.getAlias() != null) {
            DynamicObject bill = Orm.loadById(param.getFormId(), ((BillShowParameter) param).getPkId());
            if (bill == null) {
                print("[message] error: no " + param.getFormId() + " record " + ((BillShowParameter) param).getPkId());
            } else {
                model.setDataEntity(bill);
            }
        } else {
            BizDataEventArgs args = new BizDataEventArgs(this);
            plugins.forEach(p -> p.createNewData(args));
            if (args.getDataEntity() instanceof DynamicObject) {
                model.setDataEntity((DynamicObject) args.getDataEntity());
            } else {
                model.createNewData();
            }
            plugins.forEach(p -> p.afterCreateNewData(e));
        }
        if (param instanceof BillShowParameter && ((BillShowParameter) param).getStatus() == OperationStatus.VIEW) {
            states.put("(all fields)", "locked");
        }
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
    }

    public void print(String line) {
        messages.add(line);
        out.println(line);
    }

    /** The lines this view printed. */
    public List<String> getMessages() {
        return messages;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    /** The enable/visible states set on controls, by key. */
    public Map<String, String> getStates() {
        return states;
    }

    public Map<String, Object> getActions() {
        return actions;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            Object config = meta.getJSONObject("controls") == null ? null : meta.getJSONObject("controls").get(key);
            String kind = config instanceof JSONObject ? ((JSONObject) config).getString("type") : (String) config;
            if (kind != null) {
                control = newControl(kind);
            } else if (model.getEntryNames().contains(key)) {
                control = new EntryGrid();
            } else if (model.getProperty(key) instanceof BasedataProp) {
                control = newControl("basedata");
            } else if (model.getProperty(key) instanceof ComboProp) {
                control = new ComboEdit();
            } else if (model.getProperty(key) != null) {
                control = new TextEdit();
            } else {
                return null;
            }
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    protected Control newControl(String kind) {
        switch (kind) {
            case "button": return new Button();
            case "toolbar": return new Toolbar();
            case "tree": return new TreeView();
            case "entrygrid": return new EntryGrid();
            case "search": return new Search();
            case "attachmentpanel": return new AttachmentPanel();
            case "progressbar": return new ProgressBar();
            case "label": return new Label();
            case "filtergrid": return new kd.bos.form.control.FilterGrid();
            case "text": return new TextEdit();
            case "container": return new kd.bos.form.container.Container();
            default: return new Control();
        }
    }

    /** The client's poll of the view's started progress bars, after each command. */
    public void pollProgress() {
        for (Control control : new ArrayList<>(controls.values())) {
            if (control instanceof ProgressBar) {
                ((ProgressBar) control).poll();
            }
        }
    }

    /** The runner's click: a control's click listeners, else the item listeners of the toolbars that hold the item. */
    public void click(String key) {
        if (!isEditable(key, -1)) {
            print("[message] " + key + " is disabled");
            return;
        }
        Control control = getControl(key);
        if (control != null && !control.getClickListeners().isEmpty()) {
            new ArrayList<>(control.getClickListeners()).forEach(l -> l.click(new EventObject(control)));
            return;
        }
        boolean fired = false;
        JSONObject configs = meta.getJSONObject("controls") == null ? new JSONObject() : meta.getJSONObject("controls");
        for (String toolbarKey : configs.keySet()) {
            Object config = configs.get(toolbarKey);
            if (!(config instanceof JSONObject && "toolbar".equals(((JSONObject) config).getString("type"))
                    && ((JSONObject) config).getJSONArray("items").contains(key))) {
                continue;
            }
            Control toolbar = getControl(toolbarKey);
            for (ItemClickListener l : new ArrayList<>(toolbar.getItemClickListeners())) {
                l.itemClick(new ItemClickEvent(toolbar, key));
                fired = true;
            }
        }
        if (!fired) {
            print("[message] nothing listens to " + key);
        }
    }

    /** The runner's op: beforeDoOperation, the operation (a stored form's save; other operations are the plug-ins'), afterDoOperation. */
    public OperationResult op(String key) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(this, key);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            print("[op] " + key + " cancelled");
            return null;
        }
        OperationResult result = new OperationResult();
        try {
            doOperation(key, result);
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        print("[op] " + key + (result.isSuccess() ? " done" : " failed: " + result.getMessage()));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, key, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result;
    }

    protected void doOperation(String key, OperationResult result) {
        com.alibaba.fastjson.JSONObject operation = kd.bos.entity.EntityMetadataCache.getDataEntityOperate(type.getName(), key);
        if (operation != null && operation.getString("type") != null) {
            OperationResult done = kd.bos.form.operate.FormOperate.invoke(operation.getString("type"), this, key, operation.getString("parameter"));
            result.setSuccess(done.isSuccess());
            result.setMessage(done.getMessage());
        } else if ("save".equals(key) && type.getAlias() != null) {
            Orm.save(model.getDataEntity());
            print("[message] saved " + type.getName() + " id=" + model.getDataEntity().getPkValue());
        }
    }

    /** The runner's confirm: the answer goes to the plug-in that asked. */
    public void confirm(boolean yes) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            print("[message] nothing to confirm");
            return;
        }
        MessageBoxClosedEvent answer = new MessageBoxClosedEvent(this, listener.getCallBackId(), yes ? MessageBoxResult.Yes : MessageBoxResult.No);
        if (listener.getPlugin() == null) {
            plugins.forEach(p -> p.confirmCallBack(answer));
        } else {
            current(listener.getPlugin()).confirmCallBack(answer);
        }
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }

            @Override
            public Map<String, String> getAll() {
                return cache;
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> serviceType) {
        if (serviceType == IPageCache.class) {
            return (T) getPageCache();
        }
        if (serviceType == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                @Override
                public void addAction(String action, Object value) {
                    actions.put(action, value);
                    if ("setEnable".equals(action)) {
                        Map<?, ?> map = (Map<?, ?>) value;
                        setEnable((Boolean) map.get("enable"), (String[]) map.get("keys"));
                    }
                }

                @Override
                public void removeAction(String action) {
                    actions.remove(action);
                }

                @Override
                public void getClientLocalStorage(String name) {
                }
            };
        }
        return null;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        show(parameter, this);
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        plugins.forEach(p -> p.pageRelease(new EventObject(this)));
        closed = true;
        STACK.remove(this);
        print("[closed] " + param.getFormId() + (returnData != null ? " returned " + format(returnData) : ""));
        CloseCallBack callBack = param.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            parent.current(callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(parent, callBack.getActionId(), returnData));
        } else if (callBack != null && parent.getControl(callBack.getControlKey()) instanceof kd.bos.form.control.FilterGrid) {
            ((kd.bos.form.control.FilterGrid) parent.getControl(callBack.getControlKey())).f7Closed(callBack.getActionId(), returnData);
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            states.put(key + ".enable", String.valueOf(enable));
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            states.put(key + "[" + row + "].enable", String.valueOf(enable));
        }
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            states.put(key + ".visible", String.valueOf(visible));
        }
    }

    /** Whether the user may type into the field (not locked by status or setEnable). */
    public boolean isEditable(String key, int row) {
        return !states.containsKey("(all fields)") && !"false".equals(states.get(key + ".enable"))
                && !"false".equals(states.get(key + "[" + row + "].enable"));
    }

    @Override
    public void showMessage(String msg) {
        print("[message] " + msg);
    }

    @Override
    public void showErrMessage(String msg, String title) {
        print("[message] error: " + title + " " + msg);
    }

    @Override
    public void showTipNotification(String msg) {
        print("[message] tip: " + msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        print("[message] error: " + msg);
    }

    @Override
    public void showSuccessNotification(String msg) {
        print("[message] success: " + msg);
    }

    /**
     * The duration is ignored here, while the platform keeps the notification up for that many
     * milliseconds.
     */
    @Override
    public void showSuccessNotification(String msg, Integer millis) {
        showSuccessNotification(msg);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, options, ConfirmTypes.Default, listener);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        print("[confirm] " + msg + " (" + options + ")");
    }

    /**
     * Instead of having the browser open the address, as the platform does, this stub downloads it
     * through TempFiles and prints where the file went.
     */
    @Override
    public void openUrl(String url) {
        String file = TempFiles.download(url);
        print("[url] " + url + (file != null ? " (downloaded to " + file + ")" : ""));
    }

    @Override
    public void createControlIndex(List<Control> list) {
        for (Control control : list) {
            control.setView(this);
            controls.put(control.getKey(), control);
            if (control instanceof kd.bos.form.container.Container) {
                createControlIndex(((kd.bos.form.container.Container) control).getItems());
            }
        }
    }

    /**
     * Empty in this stub, while the platform sends the fields' current values to the browser; here
     * nothing is drawn, and describe reads the model directly.
     */
    @Override
    public void updateView() {
    }

    /**
     * Also empty, unlike the platform, which refreshes the one control with this key on the
     * client.
     */
    @Override
    public void updateView(String key) {
    }

    /**
     * No loading mask is shown here, while the platform covers the page with one until hideLoading
     * is called.
     */
    @Override
    public void showLoading(LocaleString text) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void cacheFormShowParameter() {
    }

    /**
     * Returns the open view itself, plug-ins and all, found on STACK by page id, or null if no
     * open view has that id; the platform's call gives a view of that page without its plug-ins.
     */
    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return STACK.stream().filter(v -> v.getPageId().equals(pageId)).findFirst().orElse(null);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    /** What the runner's show prints: the model, entries, control states, page cache keys. */
    public String describe() {
        StringBuilder sb = new StringBuilder("== ").append(title()).append('\n');
        DynamicObject data = model.getDataEntity();
        List<String> entries = model.getEntryNames();
        sb.append("fields:");
        data.getValues().forEach((k, v) -> {
            if (!entries.contains(k)) {
                sb.append(' ').append(k).append('=').append(v instanceof DynamicObject ? refText((DynamicObject) v) : cut(v));
            }
        });
        sb.append('\n');
        for (String entry : entries) {
            List<DynamicObject> rows = model.getEntryEntity(entry);
            sb.append("entry ").append(entry).append(": ").append(rows.size()).append(" rows\n");
            for (int i = 0; i < rows.size(); i++) {
                sb.append("  [").append(i).append("] ").append(rows.get(i)).append('\n');
            }
        }
        for (Control control : controls.values()) {
            if (control instanceof TreeView && !((TreeView) control).getNodes().isEmpty()) {
                TreeView tree = (TreeView) control;
                sb.append("tree ").append(tree.getKey()).append(tree.getFocusNode() != null ? " (focus " + tree.getFocusNode().getId() + ")" : "").append(":\n");
                tree.getNodes().forEach(n -> tree(sb, n, "  "));
            }
        }
        for (Control control : controls.values()) {
            if (control instanceof kd.bos.form.container.Container && !((kd.bos.form.container.Container) control).getItems().isEmpty()) {
                sb.append(control instanceof EntryGrid ? "grid " : "panel ").append(control.getKey()).append(": ")
                        .append(((kd.bos.form.container.Container) control).getItems().stream().map(Control::getKey).toList()).append('\n');
            }
        }
        for (Control control : controls.values()) {
            if (control instanceof ComboEdit && !((ComboEdit) control).getComboItems().isEmpty()) {
                sb.append("combo ").append(control.getKey()).append(": ").append(((ComboEdit) control).getComboItems()).append('\n');
            }
        }
        if (!states.isEmpty()) {
            sb.append("states: ").append(states).append('\n');
        }
        if (!actions.isEmpty()) {
            sb.append("actions: ").append(format(actions)).append('\n');
        }
        sb.append("cache: ").append(cache.keySet()).append('\n');
        sb.append("plugins: ").append(plugins.stream().map(p -> p.getClass().getSimpleName()).toList());
        return sb.toString();
    }

    /** Data returned to the parent as the runner prints it: maps and records by their values, other objects as JSON. */
    static String format(Object data) {
        if (data instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            ((Map<?, ?>) data).forEach((k, v) -> sb.append(sb.length() > 1 ? ", " : "").append(k).append('=').append(format(v)));
            return sb.append('}').toString();
        }
        if (data == null || data instanceof DynamicObject || data instanceof CharSequence || data instanceof Number || data instanceof Boolean) {
            return String.valueOf(data);
        }
        return com.alibaba.fastjson.JSON.toJSONString(data);
    }

    static void tree(StringBuilder sb, kd.bos.entity.tree.TreeNode node, String indent) {
        sb.append(indent).append(node.getId()).append(' ').append(node.getText()).append('\n');
        if (node.getChildren() != null) {
            node.getChildren().forEach(c -> tree(sb, c, indent + "  "));
        }
    }

    /** A long value is shown by its start and its length. */
    private static Object cut(Object v) {
        String text = String.valueOf(v);
        return text.length() <= 80 ? v : text.substring(0, 60) + "...(" + text.length() + " chars)";
    }

    private static String refText(DynamicObject ref) {
        Object number = ref.get("number");
        return ref.getPkValue() + (number != null ? "(" + number + ")" : "");
    }
}
