/*
 * The stand-in host's form view: the edit form, form or list that a metadata file describes, with
 * its plug-ins, model, controls, page cache and show parameter. It fires the plug-ins' events as
 * the platform does and appends every call with a visible effect to the effect log.
 */
package standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;

public class FormView implements IBillView {

    private static final List<String> LOG = new ArrayList<>();

    private static int pages;

    private final Meta meta;

    private final FormShowParameter showParameter;

    private final FormView parent;

    private final String pageId = "page" + ++pages;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, Object> state = new TreeMap<>();

    private final List<QFilter> listFilters = new ArrayList<>();

    private final List<Object> selectedRows = new ArrayList<>();

    private BillModel model;

    /** The open confirm, the shown child form, or the field whose picker is open. */
    private Object pending;

    private FormView(Meta meta, FormShowParameter showParameter, FormView parent) {
        this.meta = meta;
        this.showParameter = showParameter;
        this.parent = parent;
    }

    public static void log(String line) {
        LOG.add(line);
    }

    /** The effect lines logged since the last call. */
    public static List<String> drain() {
        List<String> lines = new ArrayList<>(LOG);
        LOG.clear();
        return lines;
    }

    public static String text(Object value) {
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value instanceof String ? JSON.toJSONString(value) : String.valueOf(value);
    }

    /**
     * Opens the form: its plug-ins are created from the metadata, then initialize and
     * registerListener; an edit form or form then creates its data (or loads the row pk) and binds
     * it, a list sets its filters, creates its columns and builds its rows.
     */
    public static FormView open(Meta meta, FormShowParameter showParameter, FormView parent, Object pk) {
        FormView view = new FormView(meta, showParameter, parent);
        boolean list = showParameter instanceof ListShowParameter;
        for (String className : meta.getPlugins(list)) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plug-in " + className, e);
            }
        }
        EventObject event = new EventObject(view);
        view.fire(AbstractFormPlugin::initialize);
        view.fire(plugin -> plugin.registerListener(event));
        DynamicObject data = pk == null ? null : Store.load(meta.getEntity(), pk);
        view.model = new BillModel(view, data != null ? data : new DynamicObject(new DynamicObjectType(meta.getEntity())), true);
        if (list) {
            view.setFilters((ListShowParameter) showParameter);
        } else if (data != null) {
            view.fire(plugin -> plugin.afterLoadData(event));
        } else {
            view.fire(plugin -> plugin.afterCreateNewData(event));
        }
        view.fire(plugin -> plugin.beforeBindData(event));
        if (list) {
            view.logRows();
        }
        view.fire(plugin -> plugin.afterBindData(event));
        return view;
    }

    private void setFilters(ListShowParameter parameter) {
        SetFilterEvent event = new SetFilterEvent(new ArrayList<>(parameter.getListFilterParameter().getQFilters()));
        fireList(plugin -> plugin.setFilter(event));
        listFilters.addAll(event.getQFilters());
        listFilters.addAll(event.getCustomQFilters());
        List<IListColumn> columns = new ArrayList<>();
        meta.getListColumns().forEach(key -> columns.add(new IListColumn() {
            @Override
            public String getListFieldKey() {
                return key;
            }

            @Override
            public void setFixed(boolean fixed) {
                log("fixed " + key + " " + fixed);
            }
        }));
        fireList(plugin -> plugin.beforeCreateListColumns(new BeforeCreateListColumnsArgs(columns)));
        parameter.getTreeFilterParameter().getQFilters().forEach(filter -> log("treefilter " + filter));
        listFilters.forEach(filter -> log("filter " + filter));
    }

    private void logRows() {
        for (DynamicObject row : Store.query(meta.getEntity(), listFilters)) {
            StringBuilder line = new StringBuilder("row " + row.getPkValue());
            meta.getListColumns().forEach(key -> line.append(' ').append(key).append('=').append(text(row.get(key))));
            log(line.toString());
        }
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        plugins.forEach(event);
    }

    private void fireList(Consumer<AbstractListPlugin> event) {
        plugins.stream().filter(AbstractListPlugin.class::isInstance).map(AbstractListPlugin.class::cast).forEach(event);
    }

    /** Keeps a visible, enabled or required state of a key and logs it. */
    public void state(String kind, String key, Object value) {
        state.put(kind + " " + key, value);
        log(kind + " " + key + " " + value);
    }

    public Meta getMeta() {
        return meta;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public BillModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new PageCache(pageId);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Class<?> type = meta.getControlClass(key);
        if (type == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> {
            try {
                Control control = (Control) type.getDeclaredConstructor().newInstance();
                control.setKey(k);
                control.setView(this);
                return control;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state("visible", key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state("enable", key, enable);
        }
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        log("billstatus " + status);
    }

    /**
     * Runs an operation: beforeDoOperation (a cancel stops it), then the operation itself (save
     * writes the data to the store, delete removes the selected rows or the form's row, any other
     * key changes no data), then afterDoOperation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        fire(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            log("op " + operateKey + " cancelled");
            return result;
        }
        boolean list = showParameter instanceof ListShowParameter;
        if ("save".equals(operateKey) && !list) {
            Store.save(model.getDataEntity());
        } else if ("delete".equals(operateKey)) {
            (list ? selectedRows : List.of(model.getDataEntity().getPkValue())).forEach(pk -> Store.delete(meta.getEntity(), pk));
        }
        result.setSuccess(true);
        log("op " + operateKey + " ok");
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(this, operateKey)));
        return result;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        pending = parameter;
        String billFormId = parameter instanceof ListShowParameter ? " " + ((ListShowParameter) parameter).getBillFormId() : "";
        log("show " + parameter.getFormId() + billFormId + " " + JSON.toJSONString(parameter.getCustomParams()));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        pending = listener;
        log("confirm " + message);
    }

    /** The user answers the open confirm; in an OK/Cancel box OK answers Yes. */
    public void confirm(String answer) {
        ConfirmCallBackListener listener = (ConfirmCallBackListener) pending;
        pending = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(),
                MessageBoxResult.valueOf("OK".equals(answer) ? "Yes" : answer));
        (listener.getPlugin() != null ? List.of(listener.getPlugin()) : plugins).forEach(plugin -> plugin.confirmCallBack(event));
    }

    /** The shown child form returns data and closes; a picker's data is the picked row's id. */
    public void closed(Object returnData) {
        Object child = pending;
        pending = null;
        if (child instanceof String) {
            model.setValue((String) child, returnData);
            return;
        }
        FormShowParameter parameter = (FormShowParameter) child;
        if (parameter.getCloseCallBack() != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, parameter.getCloseCallBack().getActionId(), returnData);
            AbstractFormPlugin target = parameter.getCloseCallBack().getPlugin();
            (target != null ? List.of(target) : plugins).forEach(plugin -> plugin.closedCallBack(event));
        }
    }

    /**
     * The user opens a field's picker: on an edit form the field's before-F7 listeners get the
     * picker's show parameter; on a list the filter panel's field (as "field.id" or "field.name")
     * fires filterContainerBeforeF7Select. The picker then opens as a lookup list of the field's
     * entity and logs its filters and rows.
     */
    public void f7(String fieldName) {
        String key = fieldName.split("\\.")[0];
        ListShowParameter picker = new ListShowParameter();
        picker.setFormId("bos_listf7");
        picker.setBillFormId(meta.getRefEntity(key));
        picker.setLookUp(true);
        picker.setParentFormId(showParameter.getFormId());
        if (showParameter instanceof ListShowParameter) {
            BeforeFilterF7SelectEvent event = new BeforeFilterF7SelectEvent(fieldName);
            fireList(plugin -> plugin.filterContainerBeforeF7Select(event));
            picker.getListFilterParameter().setQFilters(event.getQfilters());
        } else {
            BasedataEdit edit = getControl(key);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, () -> key, picker);
            edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
            pending = key;
        }
        log("show bos_listf7 " + picker.getBillFormId());
        open(Meta.of(picker.getBillFormId()), picker, this, null);
    }

    public void select(List<Object> pks) {
        selectedRows.clear();
        selectedRows.addAll(pks);
    }

    /**
     * One record is imported: it is read into a model of its own, afterImportData gets that model,
     * and the record is saved.
     */
    public void importData(Map<String, Object> sourceData) {
        BillModel billModel = new BillModel(this, new DynamicObject(new DynamicObjectType(meta.getEntity())), false);
        sourceData.forEach((key, value) -> billModel.getDataEntity().set(key, meta.toValue(key, value)));
        fire(plugin -> plugin.afterImportData(new ImportDataEventArgs(billModel, sourceData)));
        Store.save(billModel.getDataEntity());
        log("import saved " + billModel.getDataEntity().getPkValue());
    }

    /** The whole state: values, the dirty flag, visible/enabled/required keys, list rows and the page cache. */
    public void print() {
        model.getDataEntity().values().forEach((key, value) -> log("value " + key + " = " + text(value)));
        log("datachanged " + model.isDataChanged());
        state.forEach((key, value) -> log(key + " " + value));
        if (showParameter instanceof ListShowParameter) {
            logRows();
        }
        new PageCache(pageId).entries().forEach((key, value) -> log("pagecache " + key + " = " + value));
    }
}
