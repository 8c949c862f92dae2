// The runner: stands in for the host platform's client. Reads one command a line and prints what the host would show.
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.list.ListShowParameter;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        FormView.out.println("[server] tenants answer at http://127.0.0.1:" + TenantServer.start());
        try (Reader in = args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in)) {
            BufferedReader reader = new BufferedReader(in);
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().equals("quit")) {
                    break;
                }
                run(line);
            }
        }
        System.exit(0);
    }

    /** Runs one command line; errors are printed, not thrown. */
    public static void run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        FormView.out.println("> " + line);
        String[] words = line.split("\\s+", 3);
        try {
            FormView.STACK.forEach(FormView::newRequest);
            execute(words[0], words.length > 1 ? words[1] : null, words.length > 2 ? words[2] : null);
            kd.bos.threads.ThreadPool.awaitIdle(60000);
            new java.util.ArrayList<>(FormView.STACK).forEach(FormView::pollProgress);
        } catch (Exception e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            FormView.out.println("[error] " + cause);
            if (Boolean.getBoolean("ctbotp.log")) {
                cause.printStackTrace();
            }
        }
    }

    private static FormView top() {
        FormView top = FormView.top();
        if (top == null) {
            throw new IllegalStateException("no open view");
        }
        return top;
    }

    private static void execute(String cmd, String arg, String rest) throws Exception {
        switch (cmd) {
            case "tenant":
                RequestContext.set(arg, rest);
                FormView.out.println("[tenant] " + arg + " account " + rest);
                break;
            case "open":
            case "list":
                JSONObject params = rest == null ? new JSONObject() : JSON.parseObject(rest);
                FormShowParameter param = "list".equals(cmd) ? new ListShowParameter()
                        : params.containsKey("pkId") ? new BillShowParameter() : new FormShowParameter();
                if (param instanceof BillShowParameter) {
                    ((BillShowParameter) param).setPkId(params.remove("pkId"));
                    ((BillShowParameter) param).setStatus(OperationStatus.valueOf(params.getString("status") == null ? "VIEW" : (String) params.remove("status")));
                }
                param.setFormId(arg);
                if (param instanceof ListShowParameter) {
                    ((ListShowParameter) param).setBillFormId(arg);
                    param.setFormId("bos_list");
                }
                param.getCustomParams().putAll(params);
                FormView.show(param, FormView.top());
                break;
            case "show":
                FormView.out.println(top().describe());
                break;
            case "set":
                set(arg, rest);
                break;
            case "click":
                top().click(arg);
                break;
            case "op":
                top().op(arg);
                break;
            case "select":
                select(Arrays.stream(arg.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray());
                break;
            case "row":
                row(arg, Integer.parseInt(rest.trim()));
                break;
            case "node":
                node(arg, rest);
                break;
            case "link":
                link(arg, rest == null ? 0 : Integer.parseInt(rest.trim()));
                break;
            case "search":
                Control search = control(arg);
                search.getListeners(SearchEnterListener.class).forEach(l -> l.search(new SearchEnterEvent(search, rest == null ? "" : rest)));
                break;
            case "upload":
                Control panel = control(arg);
                String url = TempFiles.put(Path.of(rest).getFileName().toString(), Files.readAllBytes(Path.of(rest)));
                UploadEvent up = new UploadEvent(panel, new Object[] {Map.of("url", url, "name", Path.of(rest).getFileName().toString())});
                panel.getListeners(UploadListener.class).forEach(l -> l.upload(up));
                panel.getListeners(UploadListener.class).forEach(l -> l.afterUpload(up));
                FormView.out.println("[upload] " + url);
                break;
            case "remove":
                Control attachments = control(arg);
                UploadEvent rm = new UploadEvent(attachments, new Object[] {Map.of("url", rest)});
                attachments.getListeners(UploadListener.class).forEach(l -> l.remove(rm));
                attachments.getListeners(UploadListener.class).forEach(l -> l.afterRemove(rm));
                break;
            case "confirm":
                top().confirm("yes".equalsIgnoreCase(arg));
                break;
            case "return":
                String json = rest == null ? arg : arg + " " + rest;
                top().returnDataToParent(json == null ? null : JSON.parse(json));
                top().close();
                break;
            case "close":
                top().close();
                break;
            case "sql":
                sql(rest == null ? arg : arg + " " + rest);
                break;
            case "event":
                String[] event = rest.split("\\s+", 3);
                kd.bos.workflow.service.WfTraceType.start(kd.bos.db.DB.genGlobalLongId());
                Object answer = ((kd.bos.bec.api.IEventHandler) Class.forName(arg).getDeclaredConstructor().newInstance())
                        .execute(new kd.bos.bec.model.EntityEvent(event[0], Arrays.asList(event[1].split(","))), event[2]);
                FormView.out.println("[event] " + arg + " returned " + answer);
                break;
            case "task":
                kd.bos.schedule.executor.AbstractTask task = (kd.bos.schedule.executor.AbstractTask) Class.forName(arg).getConstructor().newInstance();
                task.execute(RequestContext.get(), rest == null ? new java.util.HashMap<>() : JSON.parseObject(rest));
                FormView.out.println("[task] " + arg + " done in " + RequestContext.get().getTenantId() + " account " + RequestContext.get().getAccountId());
                break;
            default:
                FormView.out.println("[error] unknown command " + cmd);
        }
    }

    private static Control control(String key) {
        Control control = top().getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key);
        }
        return control;
    }

    private static void set(String field, String rest) {
        FormView view = top();
        String value = rest;
        int row = -1;
        if (rest != null && rest.matches(".*\\s\\d+$") && view.model.getDataEntityType().findProperty(field) == null) {
            row = Integer.parseInt(rest.substring(rest.lastIndexOf(' ') + 1));
            value = rest.substring(0, rest.lastIndexOf(' '));
        }
        if ("null".equals(value)) {
            value = null;
        }
        if (!view.isEditable(field, row)) {
            view.print("[message] " + field + " is locked");
            return;
        }
        if (row >= 0) {
            view.getModel().setValue(field, value, row);
        } else {
            view.getModel().setValue(field, value);
        }
    }

    private static void select(int[] rows) {
        FormView view = top();
        if (view instanceof ListView) {
            ((ListView) view).select(rows);
            return;
        }
        for (String entry : view.model.getEntryNames()) {
            EntryGrid grid = view.getControl(entry);
            grid.selectRows(rows);
            if (rows.length > 0) {
                view.getModel().setEntryCurrentRowIndex(entry, rows[0]);
            }
        }
    }

    private static void row(String entry, int index) {
        FormView view = top();
        view.getModel().setEntryCurrentRowIndex(entry, index);
        EntryGrid grid = view.getControl(entry);
        grid.selectRows(new int[] {index});
        grid.getListeners(RowClickEventListener.class).forEach(l -> l.entryRowClick(new RowClickEvent(grid, index)));
    }

    private static void node(String tree, String id) {
        FormView view = top();
        Control control = view.getControl(tree);
        if (control == null && view instanceof ListView) {
            ((ListView) view).node(id);
            return;
        }
        control(tree).getListeners(TreeNodeClickListener.class).forEach(l -> l.treeNodeClick(new TreeNodeEvent(control, id)));
    }

    private static void link(String field, int row) {
        FormView view = top();
        if (view instanceof ListView) {
            ((ListView) view).link(field, row);
            return;
        }
        for (String entry : view.model.getEntryNames()) {
            if (view.model.getDataEntityType().getAllEntities().get(entry).findProperty(field) != null) {
                EntryGrid grid = view.getControl(entry);
                grid.getListeners(HyperLinkClickListener.class).forEach(l -> l.hyperLinkClick(new HyperLinkClickEvent(grid, field, row)));
                return;
            }
        }
        view.print("[message] no entry field " + field);
    }

    private static void sql(String statement) throws Exception {
        try (Connection c = Db.connect(); Statement st = c.createStatement()) {
            if (st.execute(statement)) {
                try (ResultSet rs = st.getResultSet()) {
                    ResultSetMetaData md = rs.getMetaData();
                    int count = 0;
                    while (rs.next()) {
                        StringBuilder sb = new StringBuilder("  ");
                        for (int i = 1; i <= md.getColumnCount(); i++) {
                            sb.append(i > 1 ? ", " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
                        }
                        FormView.out.println(sb);
                        count++;
                    }
                    FormView.out.println("[sql] " + count + " rows");
                }
            } else {
                FormView.out.println("[sql] " + st.getUpdateCount() + " rows changed");
            }
        }
    }

}
