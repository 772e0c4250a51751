/*
 * The program's start: the stand-in host's script runner. It reads a script, one command a line
 * ("#" starts a comment), runs each command as a user or the platform would, and prints the
 * command and then, each behind "= ", the effect lines it caused. See README.md for the commands.
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.service.history.task.IHisVersionEffectPlugin;
import kd.hr.hbp.common.model.history.task.HisEffectAfterDoEffectArgs;
import kd.hr.hbp.common.model.history.task.HisEffectAfterTransactionArgs;
import kd.hr.hbp.common.model.history.task.HisEffectBeforeDoEffectArgs;
import kd.hr.hbp.common.model.history.task.HisEffectBeforeTransactionArgs;
import kd.hr.hbp.common.model.history.task.HisVersionEffectTaskParam;
import kd.bos.mvc.cache.PageCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public final class Runner {

    /** The loopback servers the script started, stopped when a new runner starts. */
    private static final List<TaxCloudServer> SERVERS = new ArrayList<>();

    private final Map<String, FormView> views = new LinkedHashMap<>();

    private final Map<FormView, String> keys = new HashMap<>();

    private final Map<String, Object> params = new LinkedHashMap<>();

    private FormView current;

    /** A new runner starts on an empty store and empty caches. */
    public Runner() {
        SERVERS.forEach(TaxCloudServer::stop);
        SERVERS.clear();
        Store.clear();
        FormView.clearAll();
        PageCache.clearAll();
        SWCAppCache.clearAll();
        FormView.drain();
    }

    public static void main(String[] args) throws IOException {
        Runner runner = new Runner();
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println(line);
            runner.execute(line).forEach(effect -> System.out.println("= " + effect));
        }
        SERVERS.forEach(TaxCloudServer::stop);
    }

    /** Runs one command and gives the effect lines it caused; a failure is one "exception" line. */
    public List<String> execute(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        try {
            run(words[0], rest);
            FormView.runLater();
        } catch (RuntimeException e) {
            FormView.log("exception " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        FormView.endRequest();
        FormView opened = FormView.takeOpened();
        if (opened != null) {
            // The user goes on in the form the command opened (a list's copy), named by its form id.
            current = opened;
            views.put(opened.getFormShowParameter().getFormId(), opened);
            keys.put(opened, opened.getFormShowParameter().getFormId());
        }
        while (current != null && current.isClosed() && current.getParentView() != null) {
            current = current.getParentView();
            // Back on the parent, its form id names it again (a child of the same form id had taken it).
            views.put(keys.get(current), current);
        }
        return FormView.drain();
    }

    private void run(String command, String rest) {
        String[] args = rest.split("\\s+", 3);
        switch (command) {
            case "data":
                Store.save(Meta.of(args[0]).toRow(JSON.parseObject(rest.substring(args[0].length()), Feature.OrderedField)));
                break;
            case "param":
                params.put(args[0], JSON.parse(rest.substring(args[0].length())));
                break;
            case "cache":
                if ("page".equals(args[0])) {
                    current.getPageCache().put(args[1], JSON.parseObject(args[2], String.class));
                } else {
                    SWCAppCache.get(args[0]).put(args[1], JSON.parse(args[2]));
                }
                break;
            case "open":
                open(rest.split("\\s+"));
                break;
            case "set":
                set(args[0], rest.substring(args[0].length()).trim());
                break;
            case "row":
                row(rest.split("\\s+"));
                break;
            case "focus":
                current.focus(args[0], Arrays.stream(args[1].split(",")).mapToInt(Integer::parseInt).toArray());
                break;
            case "click":
                current.click(rest);
                break;
            case "item":
                current.itemClick(args[0], args[1]);
                break;
            case "node":
                current.nodeClick(args[0], args[1]);
                break;
            case "expand":
                current.expand(args[0], args[1]);
                break;
            case "link":
                current.link(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
                break;
            case "tab":
                current.tabSelect(args[0], args[1]);
                break;
            case "search":
                current.search(args[0], rest.substring(args[0].length()).trim());
                break;
            case "server":
                server(args[0], Integer.parseInt(args[1]));
                break;
            case "export":
                current.export();
                break;
            case "countdown":
                current.<CountDown>getControl(rest).end();
                break;
            case "close":
                current.close();
                break;
            case "parent":
                current = current.getParentView();
                break;
            case "effect":
                effect(args[0], rest.substring(args[0].length()).trim());
                break;
            case "filter":
                current.filter(args[0], rest.substring(args[0].length()).trim());
                break;
            case "op":
                current.invokeOperation(rest);
                break;
            case "f7":
                current.f7(rest);
                break;
            case "dropdown":
                current.dropdown(rest);
                break;
            case "select":
                current.select(pks(rest));
                break;
            case "rowclick":
                current.rowClick(pks(rest));
                break;
            case "dblclick":
                current.doubleClick(rest);
                break;
            case "task":
                task(args[0], rest.substring(args[0].length()).trim());
                break;
            case "confirm":
                current.confirm(rest);
                break;
            case "closed":
                current.closed(JSON.parse(rest));
                break;
            case "import":
                current.importData(JSON.parseObject(rest, Feature.OrderedField));
                break;
            case "print":
                current.print();
                SWCAppCache.regions().forEach((region, cache) -> cache.entries()
                        .forEach((key, v) -> FormView.log("appcache " + region + " " + key + " = " + FormView.text(v))));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /** server <name> <port>: starts the loopback replacement of an outside server on 127.0.0.1. */
    private void server(String name, int port) {
        if (!"taxcloud".equals(name)) {
            throw new IllegalArgumentException("unknown server " + name);
        }
        try {
            SERVERS.add(new TaxCloudServer(port));
        } catch (IOException e) {
            throw new IllegalStateException("server " + name + " on port " + port, e);
        }
    }

    /**
     * set <field> <json> [row]: an entry field takes the row after the value, which becomes its
     * entry's selected and current row, as clicking the cell does; else its entry's current row.
     */
    private void set(String field, String value) {
        String entryKey = current.getMeta().getEntryOf(field);
        int space = value.lastIndexOf(' ');
        if (entryKey != null && space > 0 && value.substring(space + 1).matches("\\d+")) {
            // The row of the cell the user edits is the entry's selected and current row.
            current.focus(entryKey, Integer.parseInt(value.substring(space + 1)));
            current.getModel().setValue(field, JSON.parse(value.substring(0, space)), Integer.parseInt(value.substring(space + 1)));
        } else {
            current.getModel().setValue(field, JSON.parse(value));
        }
    }

    /** row add <entry> [count] | row del <entry> <index> */
    private void row(String[] words) {
        if ("add".equals(words[0])) {
            int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
            for (int i = 0; i < count; i++) {
                current.getModel().createNewEntryRow(words[1]);
            }
        } else if ("del".equals(words[0])) {
            current.getModel().deleteEntryRow(words[1], Integer.parseInt(words[2]));
        } else {
            throw new IllegalArgumentException("row add|del");
        }
    }

    /** <pk>[,<pk>...], or a range <from>..<to> of numeric pks. */
    private static List<Object> pks(String text) {
        List<Object> pks = new ArrayList<>();
        if (text.matches("\\d+\\.\\.\\d+")) {
            String[] range = text.split("\\.\\.");
            for (long pk = Long.parseLong(range[0]); pk <= Long.parseLong(range[1]); pk++) {
                pks.add(String.valueOf(pk));
            }
            return pks;
        }
        pks.addAll(Arrays.asList((Object[]) text.split(",")));
        return pks;
    }

    /**
     * task <class> [json]: runs a task class as the scheduler would. A Callable is made with the
     * JSON array's values as its constructor's arguments, then called; its result is logged.
     */
    private void task(String className, String json) {
        JSONArray values = json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
        try {
            for (Constructor<?> constructor : Class.forName(className).getConstructors()) {
                if (constructor.getParameterCount() == values.size()) {
                    Object[] arguments = new Object[values.size()];
                    for (int i = 0; i < arguments.length; i++) {
                        arguments[i] = JSON.parseObject(JSON.toJSONString(values.get(i)), constructor.getGenericParameterTypes()[i]);
                    }
                    Object result = ((Callable<?>) constructor.newInstance(arguments)).call();
                    FormView.log("task " + JSON.toJSONString(result));
                    return;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no constructor of " + className + " for " + json);
    }

    /**
     * effect <entity> <json array>: the history versions of those business objects (rows with
     * their id) take effect; the entity's metadata "hisEffectPlugins" get the run's events in turn.
     */
    private void effect(String entity, String boData) {
        Meta meta = Meta.of(entity);
        List<DynamicObject> boDataList = new ArrayList<>();
        JSON.parseArray(boData).forEach(row -> boDataList.add(meta.toRow((JSONObject) row)));
        HisVersionEffectTaskParam param = new HisVersionEffectTaskParam(entity, boDataList);
        for (Object instance : meta.newInstances("hisEffectPlugins")) {
            IHisVersionEffectPlugin plugin = (IHisVersionEffectPlugin) instance;
            plugin.beforeTransaction(new HisEffectBeforeTransactionArgs(param));
            plugin.beforeDoEffect(new HisEffectBeforeDoEffectArgs(param));
            plugin.afterDoEffect(new HisEffectAfterDoEffectArgs(param));
            plugin.afterTransaction(new HisEffectAfterTransactionArgs(param));
        }
    }

    /**
     * open <formId> [list|lookup] [pk=<id>] [status=view|edit|addnew] [parent=<formId>]: with a
     * parent that showed this form, the form opens with the parameter it was shown with.
     */
    private void open(String[] words) {
        Meta meta = Meta.of(words[0]);
        if (!meta.exists()) {
            throw new IllegalArgumentException("no metadata for " + words[0]);
        }
        String kind = null;
        String pk = null;
        FormView parent = null;
        OperationStatus status = null;
        for (String word : Arrays.copyOfRange(words, 1, words.length)) {
            if (word.startsWith("pk=")) {
                pk = word.substring(3);
            } else if (word.startsWith("status=")) {
                status = OperationStatus.valueOf(word.substring(7).toUpperCase());
            } else if (word.startsWith("parent=")) {
                parent = views.get(word.substring(7));
            } else {
                kind = word;
            }
        }
        FormShowParameter parameter = parent == null ? null : parent.pendingForm(words[0]);
        if (parameter != null) {
            parameter.setStatus(status != null ? status : parameter.getStatus());
        } else if (kind != null) {
            ListShowParameter listParameter = new ListShowParameter();
            listParameter.setFormId("lookup".equals(kind) ? "bos_listf7" : "bos_list");
            listParameter.setBillFormId(words[0]);
            listParameter.setLookUp("lookup".equals(kind));
            parameter = listParameter;
        } else {
            // The module's bills are base data: they open with a base data form's parameter.
            parameter = "bill".equals(meta.getKind()) ? new BaseShowParameter() : new FormShowParameter();
            parameter.setFormId(words[0]);
            parameter.setStatus(status != null ? status : pk != null ? OperationStatus.EDIT : OperationStatus.ADDNEW);
        }
        if (parent != null) {
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
            parameter.setParentPageId(parent.getPageId());
        }
        parameter.getCustomParams().putAll(params);
        params.clear();
        current = FormView.open(meta, parameter, parent, pk);
        views.put(words[0], current);
        keys.put(current, words[0]);
    }
}
