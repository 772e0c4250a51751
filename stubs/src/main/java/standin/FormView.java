/*
 * The stand-in host's form view: the edit form, form or list (kd.bos.mvc.list.ListView) that a
 * metadata file describes, with its plug-ins, model, controls, page cache, show parameter, parent
 * and child views. It fires the plug-ins' events as the platform does and appends every call with
 * a visible effect to the effect log.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.ValueFilter;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.EntryState;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.EntityOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.control.FilterGrid;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.filter.FilterCondition;
import java.util.LinkedHashMap;
import com.alibaba.fastjson.JSONObject;
import kd.bos.form.control.ProgressBar;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.hr.hies.common.util.MethodUtil;
import kd.hr.hies.common.constant.ImportCacheKeyType;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

public class FormView extends BaseView implements IBillView {

    private static final List<String> LOG = new ArrayList<>();

    /** A state kept for a field in one entry row: its kind, the field and the row. */
    private static final Pattern ROW_STATE = Pattern.compile("(\\S+ )(\\S+)\\[(\\d+)]");

    private static final Map<String, FormView> VIEWS = new HashMap<>();

    /** What the client raises after the current request, such as a tree node click a plug-in asked for. */
    private static final List<Runnable> LATER = new ArrayList<>();

    private static int pages;

    /** The status an edit form's operation moves its record to (A saved, B submitted, C audited). */
    private static final Map<String, String> STATUS_MOVES = Map.of("submit", "B", "unsubmit", "A", "audit", "C", "unaudit", "A");

    /** The form the last command opened for the user to go on in (a list's copy), until the runner takes it. */
    private static FormView opened;

    private final Meta meta;

    private final FormShowParameter showParameter;

    private final FormView parent;

    private final String pageId;

    private final List<AbstractFormPlugin> plugins = new ArrayList<>();

    private final Map<String, Control> controls = new HashMap<>();

    private final Map<String, Object> state = new TreeMap<>();

    private final Map<String, EntryState> entryStates = new HashMap<>();

    private final List<QFilter> listFilters = new ArrayList<>();

    private String listOrderBy;

    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    private final List<DynamicObject> listRows = new ArrayList<>();

    /** The list's columns, as the list plug-ins left them. */
    private final List<String> listColumns = new ArrayList<>();

    private BillModel model;

    private MainEntityType entityType;

    /** The records imported into this form so far, the Excel row of the next one. */
    private int imports;

    private ConfirmCallBackListener pendingConfirm;

    private String pendingCustomValue;

    private boolean pendingOkLabelled;

    /** The shown child form, or the field whose picker is open. */
    private Object pending;

    private Object returnData;

    private boolean closed;

    /** The data as last bound or saved, and whether a cancel has dropped the edits made since. */
    private DynamicObject keptData;

    private boolean discardEdits;

    protected FormView(Meta meta, FormShowParameter showParameter, FormView parent) {
        this.meta = meta;
        this.showParameter = showParameter;
        this.parent = parent;
        this.pageId = showParameter.getPageId() != null ? showParameter.getPageId() : "page" + ++pages;
        showParameter.setPageId(pageId);
        VIEWS.put(pageId, this);
    }

    /** Logs one effect line, a line break in it written as the two characters \n. */
    public static void log(String line) {
        LOG.add(line.replace("\r", "").replace("\n", "\\n"));
    }

    /** Logs the variables set on an operation's option, as the operation receives them. */
    static void logOption(String operateKey, OperateOption option) {
        option.getVariables().forEach((name, value) -> log("option " + operateKey + " " + name + " = " + value));
    }

    /** The effect lines logged since the last call. */
    public static List<String> drain() {
        List<String> lines = new ArrayList<>(LOG);
        LOG.clear();
        return lines;
    }

    /** The client raises this after the current request. */
    public static void later(Runnable action) {
        LATER.add(action);
    }

    /** Runs what the client raised, in order, until nothing is left. */
    public static void runLater() {
        while (!LATER.isEmpty()) {
            LATER.remove(0).run();
        }
    }

    /** The user's action ends: each form's model ends an initialisation its handlers left open. */
    public static void endRequest() {
        VIEWS.values().stream().filter(view -> view.model != null).forEach(view -> view.model.endRequest());
    }

    /** A new run starts with no views. */
    public static void clearAll() {
        LATER.clear();
        opened = null;
        VIEWS.clear();
        pages = 0;
    }

    public static String text(Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((MulBasedataDynamicObjectCollection) value).forEach(row -> ids.add(row.get("fbasedataid_id")));
            return ids.toString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).stream().allMatch(row -> row.containsProperty("fbasedataid_id"))) {
            // multi-select basedata: the referred ids
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> ids.add(row.get("fbasedataid_id")));
            return String.valueOf(ids);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value instanceof String ? JSON.toJSONString(value) : String.valueOf(value);
    }

    /**
     * Opens the form: its plug-ins are created from the metadata, then initialize,
     * registerListener and preOpenForm; an edit form or form then creates its data (or loads the
     * row pk, or the pk that preOpenForm put on a bill's show parameter) and binds it (its entry
     * grids too, whose rows are then packaged for display), a list sets its filters, creates its
     * columns and builds its rows. The pk may be a data entity without an id instead: a copy,
     * which the form opens on.
     */
    public static FormView open(Meta meta, FormShowParameter showParameter, FormView parent, Object pk) {
        boolean list = showParameter instanceof ListShowParameter;
        FormView view = list ? new ListView(meta, showParameter, parent) : new FormView(meta, showParameter, parent);
        for (Object instance : meta.newInstances(list ? "listPlugins" : "plugins")) {
            AbstractFormPlugin plugin = (AbstractFormPlugin) instance;
            plugin.setView(view);
            view.plugins.add(plugin);
        }
        EventObject event = new EventObject(view);
        view.fire(AbstractFormPlugin::initialize);
        view.fire(plugin -> plugin.registerListener(event));
        OperationStatus status = showParameter.getStatus();
        String caption = showParameter.getCaption();
        int logged = LOG.size();
        view.fire(plugin -> plugin.preOpenForm(new PreOpenFormEventArgs(showParameter)));
        view.logShown(status, caption, logged);
        if (pk == null && showParameter instanceof BillShowParameter) {
            pk = ((BillShowParameter) showParameter).getPkId();
        }
        if (!list && Meta.of(meta.getEntity()).exists()) {
            // The form's entity type, which a plug-in may replace (with a copy, say).
            GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(EntityMetadataCache.getDataEntityType(meta.getEntity()));
            view.fire(plugin -> plugin.getEntityType(typeArgs));
            view.entityType = typeArgs.getNewEntityType() != null ? typeArgs.getNewEntityType() : typeArgs.getOriginalEntityType();
        }
        view.bind(pk == null || pk instanceof DynamicObject ? (DynamicObject) pk : Store.load(meta.getEntity(), pk));
        return view;
    }

    /**
     * Creates (data null) or loads the form's data (a copy without an id: afterCopyData) and binds
     * it; a list sets its filters and lists its rows.
     */
    private void bind(DynamicObject data) {
        boolean list = showParameter instanceof ListShowParameter;
        EventObject event = new EventObject(this);
        model = new BillModel(this, data != null ? data : new DynamicObject(new DynamicObjectType(meta.getEntity())), true);
        if (list) {
            fire(plugin -> plugin.afterCreateNewData(event));
            setFilters((ListShowParameter) showParameter, true);
        } else if (data != null && Store.id(data.getPkValue()).equals(0L)) {
            fire(plugin -> plugin.afterCopyData(event));
        } else if (data != null) {
            fire(plugin -> plugin.afterLoadData(event));
        } else {
            meta.getDefaults().forEach(model.getDataEntity()::set);
            BizDataEventArgs createArgs = new BizDataEventArgs(this);
            fire(plugin -> plugin.createNewData(createArgs));
            fire(plugin -> plugin.afterCreateNewData(event));
        }
        OperationStatus status = showParameter.getStatus();
        String caption = showParameter.getCaption();
        int logged = LOG.size();
        fire(plugin -> plugin.beforeBindData(event));
        logShown(status, caption, logged);
        if (list) {
            logRows();
        }
        controls.values().stream().filter(EntryGrid.class::isInstance).map(EntryGrid.class::cast).forEach(EntryGrid::bindData);
        fire(plugin -> plugin.afterBindData(event));
        if (!list) {
            meta.getEntries().forEach(this::updateView);
        }
        keptData = model.getDataEntity().copy();
    }

    /**
     * Logs a status and a caption that the plug-ins set on the show parameter, which had these
     * before; a status they set on the view was logged already (since the log had that size).
     */
    private void logShown(OperationStatus status, String caption, int logged) {
        String statusLine = "status " + showParameter.getStatus();
        if (status != showParameter.getStatus() && !LOG.subList(logged, LOG.size()).contains(statusLine)) {
            log(statusLine);
        }
        if (!Objects.equals(caption, showParameter.getCaption())) {
            log("caption " + text(showParameter.getCaption()));
        }
    }

    /**
     * The list's filters: its parameter's list filters and order, given to setFilter with the
     * custom filters the plug-ins add, and its tree filters (logged); the first time the columns are
     * created too.
     */
    private void setFilters(ListShowParameter parameter, boolean createColumns) {
        List<QFilter> filters = new ArrayList<>(parameter.getListFilterParameter().getQFilters());
        if (parameter.getListFilterParameter().getFilter() != null) {
            filters.add(parameter.getListFilterParameter().getFilter());
        }
        SetFilterEvent event = new SetFilterEvent(filters);
        event.setOrderBy(parameter.getListFilterParameter().getOrderBy());
        fireList(plugin -> plugin.setFilter(event));
        listFilters.clear();
        listOrderBy = event.getOrderBy();
        listFilters.addAll(event.getQFilters());
        listFilters.addAll(event.getCustomQFilters());
        if (createColumns) {
            createColumns();
        }
        parameter.getTreeFilterParameter().getQFilters().forEach(filter -> log("treefilter " + filter));
        listFilters.forEach(filter -> log("filter " + filter));
        if (createColumns && parameter.getSelectedRows() != null && parameter.getSelectedRows().length > 0) {
            log("preselected " + JSON.toJSONString(parameter.getSelectedRows()));
        }
        listFilters.addAll(parameter.getTreeFilterParameter().getQFilters());
    }

    private void createColumns() {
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

            @Override
            public void setHyperlink(boolean hyperlink) {
                log("hyperlink " + key + " " + hyperlink);
            }
        }));
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(columns);
        fireList(plugin -> plugin.beforeCreateListColumns(columnsArgs));
        columnsArgs.getListColumns().forEach(column -> listColumns.add(column.getListFieldKey()));
        initFilterContainer();
    }

    /**
     * The filter panel of a list whose metadata names its filter columns ("filterColumns": common
     * ones, with the field's combo items, and scheme ones): filterContainerInit, then the columns
     * are logged ("commonfilter <field> <values>", "schemefilter <fields>").
     */
    private void initFilterContainer() {
        if (meta.json().getJSONObject("filterColumns") == null) {
            return;
        }
        List<FilterColumn> common = new ArrayList<>();
        filterColumns("common").forEach(field -> {
            List<ComboItem> items = new ArrayList<>();
            meta.getComboItems(field).forEach((value, caption) -> items.add(new ComboItem(new LocaleString(caption), value)));
            common.add(new CommonFilterColumn(field, items));
        });
        List<FilterColumn> scheme = new ArrayList<>();
        filterColumns("scheme").forEach(field -> scheme.add(new FilterColumn(field)));
        FilterContainerInitArgs args = new FilterContainerInitArgs(common, scheme);
        fireList(plugin -> plugin.filterContainerInit(args));
        common.forEach(column -> log("commonfilter " + column.getFieldName() + " " + String.join(",",
                ((CommonFilterColumn) column).getComboItems().stream().map(ComboItem::getValue).toList())));
        log("schemefilter " + String.join(",", scheme.stream().map(FilterColumn::getFieldName).toList()));
    }

    /** The list's filter columns of a kind ("common" or "scheme"), as its metadata names them. */
    private List<String> filterColumns(String kind) {
        JSONObject filterColumns = meta.json().getJSONObject("filterColumns");
        JSONArray columns = filterColumns == null ? null : filterColumns.getJSONArray(kind);
        return columns == null ? List.of() : columns.toJavaList(String.class);
    }

    /**
     * The user opens the drop-down of a list's filter column on a reference field ("field.name"):
     * the list plug-ins' filterColumnSetFilter narrows the referred rows it offers; its filters
     * and those rows ("choice <pk> <name>") are logged.
     */
    public void dropdown(String fieldName) {
        if (!filterColumns("common").contains(fieldName) && !filterColumns("scheme").contains(fieldName)) {
            throw new IllegalArgumentException("no filter column " + fieldName);
        }
        SetFilterEvent event = new SetFilterEvent(new ArrayList<>(), fieldName);
        fireList(plugin -> plugin.filterColumnSetFilter(event));
        List<QFilter> filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        filters.forEach(filter -> log("filter " + filter));
        Store.query(meta.getRefEntity(fieldName.split("\\.")[0]), filters)
                .forEach(row -> log("choice " + row.getPkValue() + " " + text(row.getString("name"))));
    }

    /**
     * The user exports the list through its export plug-ins (the list plug-ins that are HR export
     * plug-ins, and the metadata's "exportPlugins"): the template list's filters are logged, the
     * list's rows are queried as stored now (afterQueryData, then the list plug-ins' afterQueryOfExport) and logged,
     * and each reference field's data is looked up; where the plug-ins filter it, the rows that
     * pass are logged.
     */
    public void export() {
        List<HRExportPlugin> exporters = new ArrayList<>();
        plugins.stream().filter(HRExportPlugin.class::isInstance).map(HRExportPlugin.class::cast).forEach(exporters::add);
        meta.newInstances("exportPlugins").forEach(plugin -> exporters.add((HRExportPlugin) plugin));
        BeforeShowTemplateSelectListEventArgs templates = new BeforeShowTemplateSelectListEventArgs();
        exporters.forEach(plugin -> plugin.beforeShowTemplateSelectList(templates));
        if (templates.getqFilterList() != null) {
            templates.getqFilterList().forEach(filter -> log("export template " + filter));
        }
        List<DynamicObject> rows = Store.sort(Store.query(meta.getEntity(), listFilters), listOrderBy);
        AfterQueryDataEventArgs queried = new AfterQueryDataEventArgs(rows);
        exporters.forEach(plugin -> plugin.afterQueryData(queried));
        AfterQueryOfExportEvent exported = new AfterQueryOfExportEvent(this, rows.toArray(new DynamicObject[0]));
        fireList(plugin -> plugin.afterQueryOfExport(exported));
        for (String key : meta.json().getJSONObject("fields").keySet()) {
            if (!"basedata".equals(meta.getFieldType(key))) {
                continue;
            }
            BeforeQueryRefBdEventArgs refBd = new BeforeQueryRefBdEventArgs(meta.getRefEntity(key), null);
            exporters.forEach(plugin -> plugin.beforeQueryRefBd(refBd));
            if (refBd.getFilters() != null) {
                List<Object> pks = new ArrayList<>();
                Store.query(meta.getRefEntity(key), List.of(refBd.getFilters())).forEach(row -> pks.add(row.getPkValue()));
                log("export refdata " + meta.getRefEntity(key) + " " + pks);
            }
        }
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder("export row " + row.getPkValue());
            row.values().forEach((key, value) -> line.append(' ').append(key).append('=').append(text(value)));
            log(line.toString());
        }
    }

    /** Host member: the list is queried again, its filters set anew first. */
    public void reload() {
        setFilters((ListShowParameter) showParameter, false);
        logRows();
    }

    /**
     * Builds and logs the list's rows: its data provider (a plug-in may set its own) reads the
     * rows, the list plug-ins get the page (beforePackageData) and package each cell for display.
     */
    protected void logRows() {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs();
        args.setListDataProvider(new ListDataProvider());
        fireList(plugin -> plugin.beforeCreateListDataProvider(args));
        args.getListDataProvider().setQuery(meta.getEntity(), listFilters, listOrderBy);
        DynamicObjectCollection rows = args.getListDataProvider().getData(0, Integer.MAX_VALUE);
        listRows.clear();
        listRows.addAll(rows);
        BeforePackageDataEvent beforePackage = new BeforePackageDataEvent(getControl("billlistap"), rows);
        fireList(plugin -> plugin.beforePackageData(beforePackage));
        for (DynamicObject row : rows) {
            StringBuilder line = new StringBuilder("row " + row.getPkValue());
            for (String key : listColumns) {
                PackageDataEvent event = new PackageDataEvent(new ColumnDesc(key), row, row.get(key));
                fireList(plugin -> plugin.packageData(event));
                line.append(' ').append(key).append('=').append(text(event.getFormatValue()));
            }
            log(line.toString());
            meta.getOperationColumns(null).forEach((key, items) -> {
                List<OperationColItem> colItems = operationColItems(items);
                fireList(plugin -> plugin.packageData(new PackageDataEvent(new ListOperationColumnDesc(), row, colItems)));
                logOperationColumn(key, row.getPkValue(), colItems);
            });
        }
    }

    private static List<OperationColItem> operationColItems(List<String> operationKeys) {
        List<OperationColItem> items = new ArrayList<>();
        operationKeys.forEach(operationKey -> items.add(new OperationColItem(operationKey)));
        return items;
    }

    /** Logs the links of an operation column in a row, each with whether it shows. */
    private static void logOperationColumn(String key, Object row, List<OperationColItem> items) {
        StringBuilder line = new StringBuilder("package " + key + " " + row);
        items.forEach(item -> line.append(' ').append(item.getOperationKey()).append('=').append(item.isVisible()));
        log(line.toString());
    }

    /** Packages the operation columns of entry rows for display: the grid's package-data listeners get each. */
    private void packageEntryRows(String entryKey, int fromRow, int toRow) {
        Map<String, List<String>> columns = meta.getOperationColumns(entryKey);
        if (columns.isEmpty()) {
            return;
        }
        EntryGrid grid = getControl(entryKey);
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        for (int row = fromRow; row <= toRow && row < rows.size(); row++) {
            for (Map.Entry<String, List<String>> column : columns.entrySet()) {
                List<OperationColItem> items = operationColItems(column.getValue());
                PackageDataEvent event = new PackageDataEvent(getControl(column.getKey()), rows.get(row), items);
                grid.getPackageDataListeners().forEach(listener -> listener.packageData(event));
                logOperationColumn(column.getKey(), row, items);
            }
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

    /**
     * Host member: an entry row is deleted, and the states kept for its fields in that row
     * ("enable key[row]") go with it; those of the rows below it move up one row.
     */
    public void deleteRowStates(String entryKey, int row) {
        Map<String, Object> moved = new TreeMap<>();
        state.entrySet().removeIf(entry -> {
            Matcher matcher = ROW_STATE.matcher(entry.getKey());
            if (!matcher.matches() || !entryKey.equals(meta.getEntryOf(matcher.group(2)))) {
                return false;
            }
            int index = Integer.parseInt(matcher.group(3));
            if (index > row) {
                moved.put(matcher.group(1) + matcher.group(2) + "[" + (index - 1) + "]", entry.getValue());
            }
            return index >= row;
        });
        state.putAll(moved);
    }

    /** Host member: the form's entity type, as its plug-ins left it. */
    public MainEntityType getEntityType() {
        return entityType;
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

    /** A list's entity id is its form's ("bos_list"); an edit form's is its entity. */
    @Override
    public String getEntityId() {
        return showParameter instanceof ListShowParameter ? showParameter.getFormId() : meta.getEntity();
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public FormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    @Override
    public FormView getViewNoPlugin(String pageId) {
        return VIEWS.get(pageId);
    }

    /** The client proxy (entry grids' selected and focus rows) or the page cache. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) getPageCache();
        }
        if (type == IClientViewProxy.class) {
            return (T) new IClientViewProxy() {
                @Override
                public EntryState getEntryState(String entryKey) {
                    return entryState(entryKey);
                }

                @Override
                public void invokeControlMethod(String key, String methodName, Object... args) {
                    log("invoke " + key + " " + methodName + " " + JSON.toJSONString(args));
                }
            };
        }
        return null;
    }

    /** Host member: the selected and focus rows of an entry grid. */
    public EntryState entryState(String entryKey) {
        return entryStates.computeIfAbsent(entryKey, key -> new EntryState());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // A list always has its list control, a picker its OK button.
        Class<?> type = this instanceof ListView && "billlistap".equals(key) ? BillList.class
                : isPicker() && "btnok".equals(key) ? Button.class : meta.getControlClass(key);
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

    /** Enables or locks fields of one entry row. */
    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            state("enable", key + "[" + row + "]", enable);
        }
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        log("billstatus " + status);
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        log("status " + status);
    }

    /** Loads the stored record into the form again: afterLoadData, then the binding. */
    @Override
    public void load(Object pk) {
        bind(Store.load(meta.getEntity(), pk));
    }

    /**
     * The form is redrawn (logged); the host shows the model's values as they are, except after a
     * cancel, when the form shows (and holds) the data as last bound or saved again, with nothing
     * changed.
     */
    @Override
    public void updateView() {
        log("updateview");
        if (!discardEdits) {
            return;
        }
        discardEdits = false;
        DynamicObject data = model.getDataEntity();
        Map<String, Object> kept = keptData.copy().values();
        Set<String> keys = new LinkedHashSet<>(data.values().keySet());
        keys.addAll(kept.keySet());
        keys.stream().filter(key -> !text(kept.get(key)).equals(text(data.get(key))))
                .forEach(key -> log("value " + key + " = " + text(kept.get(key))));
        data.values().clear();
        data.values().putAll(kept);
        model.setDataChanged(false);
    }

    /** An entry's rows are packaged again; other keys show their values as they are. */
    @Override
    public void updateView(String key) {
        packageEntryRows(key, 0, Integer.MAX_VALUE);
    }

    @Override
    public void updateView(String key, int row) {
        packageEntryRows(key, row, row);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> config) {
        log("controlmeta " + key + " " + JSON.toJSONString(config));
    }

    /**
     * Runs an operation: beforeDoOperation (a cancel stops it), the variables on its option are
     * logged, then the operation itself (save
     * and saveandnew write the data to the store, submit, unsubmit, audit and unaudit too, moving
     * its status as STATUS_MOVES says, a save with option variable "id" writes the
     * form's fields under that salary parameter node instead, delete removes the selected rows or
     * the form's row (not one another stored row refers to), enable and disable store enable "1"
     * or "0" on those same rows, deleteentry removes the
     * selected entry rows, cancel drops the edits made since the form was bound or saved, as the
     * next updateView shows, a list's refresh queries the list again, an edit form's refresh loads a stored record again, newentry adds a row to the
     * form's first entry, a list's new shows its form to add a record (see ownForm), its copy
     * opens that form on a copy of the selected record, any other key changes no data; a list's operation succeeds for its
     * selected rows), then afterDoOperation; after a saveandnew the form binds new data, a close
     * operation closes the form. An edit form's operation is an entity operation.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        boolean list = showParameter instanceof ListShowParameter;
        FormOperate operate = "saveandnew".equals(operateKey) ? new SaveAndNew(operateKey)
                : list ? new FormOperate(operateKey) : new EntityOperate(operateKey);
        operate.setOperateName(meta.getOperationName(operateKey));
        operate.setOption(option);
        operate.setListSelectedData(selectedRows);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(plugin -> plugin.beforeDoOperation(before));
        OperationResult result = new OperationResult();
        boolean failed = false;
        if (before.isCancel()) {
            log("op " + operateKey + " cancelled");
            return result;
        }
        logOption(operateKey, operate.getOption());
        if ("save".equals(operate.getOperateKey()) && !list && operate.getOption().containsVariable("id")) {
            SWCSalaryParameterServiceHelper.save(Long.valueOf(operate.getOption().getVariableValue("id")), model.getDataEntity(), meta);
            model.setDataChanged(false);
        } else if (("save".equals(operate.getOperateKey()) || STATUS_MOVES.containsKey(operateKey)) && !list) {
            if (STATUS_MOVES.containsKey(operateKey)) {
                model.getDataEntity().set("status", STATUS_MOVES.get(operateKey));
            }
            Store.giveEntryRowIds(model.getDataEntity());
            Store.save(model.getDataEntity());
            result.getSuccessPkIds().add(model.getDataEntity().getPkValue());
            model.setDataChanged(false);
        } else if ("refresh".equals(operateKey) && !list && Store.load(meta.getEntity(), model.getDataEntity().getPkValue()) != null) {
            load(model.getDataEntity().getPkValue());
        } else if ("newentry".equals(meta.getOperationType(operateKey)) && !list && !meta.getEntries().isEmpty()) {
            model.createNewEntryRow(meta.getEntries().get(0));
        } else if ("delete".equals(meta.getOperationType(operateKey))) {
            List<Object> pks = list ? List.of(operate.getListSelectedData().getPrimaryKeyValues()) : List.of(model.getDataEntity().getPkValue());
            List<String> ignored = List.of(operate.getOption().getVariableValue("ignorerefentityids", "").split(","));
            for (Object pk : pks) {
                String referrer = meta.json().getString("logicalDelete") == null ? referrer(pk, ignored) : null;
                if (referrer != null) {
                    log("delete " + pk + " refused: referenced by " + referrer);
                    continue;
                }
                delete(pk);
                result.getSuccessPkIds().add(pk);
            }
            failed = result.getSuccessPkIds().isEmpty();
        } else if ("disable".equals(operateKey) || "enable".equals(operateKey)) {
            String enable = "enable".equals(operateKey) ? "1" : "0";
            List<Object> pks = list ? List.of(operate.getListSelectedData().getPrimaryKeyValues()) : List.of(model.getDataEntity().getPkValue());
            pks.forEach(pk -> enable(pk, enable));
            if (!list) {
                model.getDataEntity().set("enable", enable);
            }
            result.getSuccessPkIds().addAll(pks);
        } else if ("deleteentry".equals(operateKey) && !list) {
            entryStates.forEach((entryKey, state) -> {
                if (state.getSelectedRows() != null && state.getSelectedRows().length > 0) {
                    model.deleteEntryRows(entryKey, state.getSelectedRows());
                    state.setSelectedRows(new int[0]);
                }
            });
        } else if (list && "new".equals(operateKey)) {
            showForm(ownForm(null, OperationStatus.ADDNEW));
        } else if (list && "copy".equals(operateKey) && !selectedRows.isEmpty()) {
            copy(selectedRows.get(0).getPrimaryKeyValue());
        } else if (list) {
            result.getSuccessPkIds().addAll(List.of(selectedRows.getPrimaryKeyValues()));
        }
        discardEdits = "cancel".equals(operateKey);
        result.setSuccess(!failed);
        log("op " + operateKey + (failed ? " failed" : " ok"));
        if (list && "refresh".equals(operateKey)) {
            reload();
        }
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        if (("save".equals(operate.getOperateKey()) || STATUS_MOVES.containsKey(operateKey)) && !list) {
            // a discard puts back the data as the operation showed it
            keptData = model.getDataEntity().copy();
        }
        if ("saveandnew".equals(operateKey)) {
            bind(null);
        }
        if ("close".equals(operateKey)) {
            close();
        }
        return result;
    }

    /**
     * The form a list shows for a row or a new record: the form id the list was opened with, with
     * a base data form's parameter for the module's bills, as the runner's open gives them.
     */
    private BillShowParameter ownForm(Object pk, OperationStatus status) {
        String formId = ((ListShowParameter) showParameter).getBillFormId();
        BillShowParameter parameter = "bill".equals(Meta.of(formId).getKind()) ? new BaseShowParameter() : new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        parameter.setStatus(status);
        return parameter;
    }

    /**
     * A list's copy: its form is shown to add a record and opens at once on the selected record's
     * data without its ids (nor its entry rows'); the runner goes on in that form.
     */
    private void copy(Object pk) {
        BillShowParameter parameter = ownForm(null, OperationStatus.ADDNEW);
        showForm(parameter);
        pending = null;
        DynamicObject data = Store.load(meta.getEntity(), pk);
        data.values().remove("id");
        data.values().values().stream().filter(DynamicObjectCollection.class::isInstance)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(row -> row.values().remove("id")));
        opened = open(Meta.of(parameter.getFormId()), parameter, this, data);
    }

    /** The form the last command opened for the user to go on in, taken once (null for none). */
    public static FormView takeOpened() {
        FormView view = opened;
        opened = null;
        return view;
    }

    /**
     * The entity of a stored row whose basedata field (on its head or in an entry) refers to this
     * form's row, leaving out the ignored entities ("ignorerefentityids"), or null. A physical
     * delete of a referenced row is refused; a logical one keeps the row.
     */
    private String referrer(Object pk, List<String> ignored) {
        for (String entity : Store.entities()) {
            Meta other = Meta.of(entity);
            List<String> keys = new ArrayList<>(List.of(entity));
            keys.addAll(other.getEntries());
            for (DynamicObject row : ignored.contains(entity) ? List.<DynamicObject>of() : Store.query(entity, List.of())) {
                for (String key : keys) {
                    List<DynamicObject> rows = key.equals(entity) ? List.of(row) : row.getDynamicObjectCollection(key);
                    List<String> fields = key.equals(entity) ? new ArrayList<>(row.values().keySet()) : other.getEntryFields(key);
                    for (DynamicObject owner : rows) {
                        for (String field : fields) {
                            Object value = owner.values().get(field);
                            if ("basedata".equals(other.getFieldType(field)) && meta.getEntity().equals(other.getRefEntity(field))
                                    && value instanceof DynamicObject && Store.id(((DynamicObject) value).getPkValue()).equals(Store.id(pk))
                                    && !(entity.equals(meta.getEntity()) && Store.id(row.getPkValue()).equals(Store.id(pk)))) {
                                return entity;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /** An enabled record is stored with enable "1", a disabled one with "0". */
    private void enable(Object pk, String enable) {
        DynamicObject row = Store.load(meta.getEntity(), pk);
        if (row != null) {
            row.set("enable", enable);
            Store.save(row);
        }
    }

    /** Deletes a row; an entity with metadata "logicalDelete" (a checkbox) only sets that field. */

    private void delete(Object pk) {
        String logicalDelete = meta.json().getString("logicalDelete");
        DynamicObject row = logicalDelete == null ? null : Store.load(meta.getEntity(), pk);
        if (row == null) {
            Store.delete(meta.getEntity(), pk);
            return;
        }
        row.set(logicalDelete, Boolean.TRUE);
        Store.save(row);
    }

    /**
     * Shows a form: one shown in a container (target key) opens at once as a child view with its
     * own plug-ins; any other is kept until the runner opens it or returns its data.
     */
    @Override
    public void showForm(FormShowParameter parameter) {
        String page = parameter.getPageId() != null ? " page=" + parameter.getPageId() : "";
        if (parameter.getPageId() == null) {
            parameter.setPageId("page" + ++pages);
        }
        String status = parameter.getStatus() != OperationStatus.ADDNEW ? " status=" + parameter.getStatus().name().toLowerCase() : "";
        String billFormId = parameter instanceof ListShowParameter ? " " + ((ListShowParameter) parameter).getBillFormId() : "";
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        String caption = parameter.getCaption() != null ? " caption=" + JSON.toJSONString(parameter.getCaption()) : "";
        log("show " + parameter.getFormId() + billFormId + (pk != null ? " pk=" + pk : "") + status + page + caption + " "
                + JSON.toJSONString(parameter.getCustomParams(), (ValueFilter) (owner, name, value) -> value instanceof Date ? text(value) : value));
        parameter.setParentPageId(pageId);
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer && parameter.getOpenStyle().getTargetKey() != null) {
            String formId = parameter instanceof ListShowParameter ? ((ListShowParameter) parameter).getBillFormId() : parameter.getFormId();
            open(Meta.of(formId), parameter, this, null);
            return;
        }
        pending = parameter;
    }

    /** Host member: the shown form that the runner opens as a child. */
    public FormShowParameter pendingForm(String formId) {
        if (!(pending instanceof FormShowParameter)) {
            return null;
        }
        FormShowParameter parameter = (FormShowParameter) pending;
        boolean same = formId.equals(parameter.getFormId())
                || parameter instanceof ListShowParameter && formId.equals(((ListShowParameter) parameter).getBillFormId());
        return same ? parameter : null;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        showConfirm(message, null, options, ConfirmTypes.Default, null, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, types, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener) {
        showConfirm(message, detail, options, types, listener, null, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps) {
        showConfirm(message, detail, options, types, listener, btnNameMaps, null);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
            ConfirmCallBackListener listener, Map<Integer, String> btnNameMaps, String customValue) {
        pendingConfirm = listener;
        pendingCustomValue = customValue;
        pendingOkLabelled = btnNameMaps != null && btnNameMaps.containsKey(MessageBoxResult.OK.getValue());
        log("confirm " + message);
        if (detail != null && !detail.isEmpty()) {
            log("confirm detail " + detail);
        }
    }

    /**
     * The user answers the latest confirm; in an OK/Cancel box OK answers Yes, unless the box
     * labels its OK button. Each distinct confirmCallBack of the form's plug-ins hears the answer
     * once, the asking plug-in's (its listener's) first: plug-ins that share one inherited
     * confirmCallBack hear it once.
     */
    public void confirm(String answer) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            return;
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(),
                MessageBoxResult.valueOf("OK".equals(answer) && !pendingOkLabelled ? "Yes" : answer), pendingCustomValue);
        List<AbstractFormPlugin> hearers = new ArrayList<>();
        if (listener.getPlugin() != null) {
            hearers.add(listener.getPlugin());
        }
        hearers.addAll(plugins);
        Set<Class<?>> heard = new HashSet<>();
        hearers.stream().filter(plugin -> heard.add(confirmCallBackOf(plugin))).forEach(plugin -> plugin.confirmCallBack(event));
    }

    /** The class whose confirmCallBack the plug-in runs. */
    private static Class<?> confirmCallBackOf(AbstractFormPlugin plugin) {
        try {
            return plugin.getClass().getMethod("confirmCallBack", MessageBoxClosedEvent.class).getDeclaringClass();
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void showMessage(String message) {
        log("message " + message);
    }

    /** A message whose close the listener hears; the runner's confirm closes it. */
    @Override
    public void showMessage(String message, MessageTypes type, ConfirmCallBackListener listener) {
        pendingConfirm = listener;
        pendingCustomValue = null;
        log("message " + message);
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        log("fieldtip " + fieldTip.getFieldKey() + (fieldTip.isSuccess() ? " ok" : " " + fieldTip.getTip()));
    }

    @Override
    public void showTipNotification(String message) {
        log("tip " + message);
    }

    @Override
    public void showTipNotification(String message, int delay) {
        log("tip " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        log("error " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        log("success " + message);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        log("result " + (result.isSuccess() ? "ok" : "failed") + (result.getMessage() == null ? "" : " " + result.getMessage()));
    }

    @Override
    public void download(String url) {
        log("download " + url);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        // A data entity among the data shows as its pk, as the effect log shows every data entity.
        log("return " + JSON.toJSONString(data, (ValueFilter) (owner, name, value) -> value instanceof DynamicObject ? text(value) : value));
    }

    @Override
    public void setReturnData(Object data) {
        returnData = data;
    }

    @Override
    public Object getReturnData() {
        return returnData;
    }

    /** Actions are sent to the client at once here; nothing is queued. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void cacheFormShowParameter() {
    }

    /**
     * Closes the form, as the user or the code does: beforeClosed (a cancel keeps it open), then
     * the page is released (pageRelease) and its parent's close callback (if the form was shown
     * with one) gets the data the form returned.
     */
    @Override
    public void close() {
        if (release() && parent != null && showParameter.getCloseCallBack() != null) {
            parent.callBack(showParameter, returnData);
        }
    }

    /** beforeClosed (a cancel keeps the form open), then the page is released; true if it closed. */
    private boolean release() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        fire(plugin -> plugin.beforeClosed(event));
        if (event.isCancel()) {
            log("close cancelled");
            return false;
        }
        closed = true;
        log("close");
        fire(plugin -> plugin.pageRelease(new EventObject(this)));
        return true;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * The shown child form returns data and closes: a picker's data, an array of pks, comes as
     * its selected rows; a field's picker sets the field to the picked row.
     */
    public void closed(Object data) {
        Object child = pending;
        pending = null;
        returned(child, data);
    }

    /**
     * The child form (a shown form's parameter, or the field whose picker it is) returns data; a
     * field's picker closed without a choice leaves the field as it is.
     */
    private void returned(Object child, Object data) {
        if (child instanceof String) {
            if (data != null) {
                model.setValue((String) child, data instanceof List ? ((List<?>) data).get(0) : data);
            }
            return;
        }
        FormShowParameter parameter = (FormShowParameter) child;
        String returnType = Meta.of(parameter.getFormId()).json().getString("returnType");
        if (returnType != null && data instanceof JSONObject) {
            // A form whose metadata names its return class returns an object of that class.
            try {
                data = ((JSONObject) data).toJavaObject(Class.forName(returnType));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(returnType, e);
            }
        }
        if (parameter instanceof ListShowParameter && data instanceof List) {
            ListSelectedRowCollection rows = new ListSelectedRowCollection();
            ((List<?>) data).forEach(pk -> rows.add(selectedRow(((ListShowParameter) parameter).getBillFormId(), parameter, pk)));
            data = rows;
        } else if (data instanceof JSONObject) {
            // a form returns a record in its data as a data entity
            ((JSONObject) data).replaceAll((key, value) -> value instanceof JSONObject ? Meta.of(key).toRow((JSONObject) value) : value);
        }
        callBack(parameter, data);
    }

    private void callBack(FormShowParameter parameter, Object data) {
        if (parameter.getCloseCallBack() != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, parameter.getCloseCallBack().getActionId(), data);
            AbstractFormPlugin target = parameter.getCloseCallBack().getPlugin();
            (target != null ? List.of(target) : plugins).forEach(plugin -> plugin.closedCallBack(event));
        }
    }

    /**
     * A selected list row of the entity: its pk, with the number and name of its stored row, read
     * from the fields that the list's custom params "numberKey" and "nameKey" name, if it has them.
     */
    private static ListSelectedRow selectedRow(String entity, FormShowParameter list, Object pk) {
        ListSelectedRow row = new ListSelectedRow(Store.id(pk));
        DynamicObject stored = Store.load(entity, pk);
        if (stored != null) {
            row.setNumber(stored.getString(Objects.requireNonNullElse(list.<String>getCustomParam("numberKey"), "number")));
            row.setName(stored.getString(Objects.requireNonNullElse(list.<String>getCustomParam("nameKey"), "name")));
        }
        return row;
    }

    /**
     * The user opens a field's picker: on an edit form the field's before-F7 listeners get the
     * picker's show parameter; on a list the filter panel's field (as "field.id" or "field.name")
     * fires filterContainerBeforeF7Select. A "range" param limits the picker to those ids (with
     * "isIncludeAllSub", the organisations below them too). The picker then opens as a lookup list
     * of the field's entity and logs its custom params (if any), filters and rows.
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
            picker.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
            picker.getCustomParams().putAll(event.getCustomParams());
        } else {
            BasedataEdit edit = getControl(key);
            String entryKey = meta.getEntryOf(key);
            BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, () -> key, picker, entryKey == null ? -1 : model.getEntryCurrentRowIndex(entryKey));
            edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(event));
            if (event.isCancel()) {
                log("f7 " + key + " cancelled");
                return;
            }
            picker.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
            // a close callback the listener set takes the selection; else the pick is the field's value
            pending = picker.getCloseCallBack() != null ? picker : key;
        }
        Object range = picker.getCustomParam("range");
        if (range instanceof Collection) {
            picker.getListFilterParameter().getQFilters().add(new QFilter("id", "in",
                    Boolean.TRUE.equals(picker.getCustomParam("isIncludeAllSub")) ? withSubordinates((Collection<?>) range) : range));
        }
        log("show bos_listf7 " + picker.getBillFormId() + (picker.getCustomParams().isEmpty() ? "" : " " + JSON.toJSONString(picker.getCustomParams())));
        open(Meta.of(picker.getBillFormId()), picker, this, null);
    }

    /** The organisations and, through their "parent", all organisations below them. */
    private static List<Object> withSubordinates(Collection<?> orgIds) {
        List<Object> ids = new ArrayList<>(orgIds);
        for (int i = 0; i < ids.size(); i++) {
            Store.query("bos_org", List.of(new QFilter("parent", "=", ids.get(i)))).forEach(org -> {
                if (!ids.contains(org.getPkValue())) {
                    ids.add(org.getPkValue());
                }
            });
        }
        return ids;
    }

    /** The user enters the condition rows of a filter grid (a JSON array of SimpleFilterRow). */
    public void filter(String gridKey, String rows) {
        FilterCondition condition = new FilterCondition();
        condition.setFilterRow(JSON.parseArray(rows, SimpleFilterRow.class));
        FilterGrid grid = getControl(gridKey);
        grid.getFilterGridState().setState(condition);
    }

    /** The user selects list rows; the first is the focus row. */
    public void select(List<Object> pks) {
        selectedRows.clear();
        pks.forEach(pk -> selectedRows.add(selectedRow(meta.getEntity(), showParameter, pk)));
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /**
     * The user clicks rows of a list (a picker): they become its selected rows, the list's
     * plug-ins and the row click listeners of billlistap get listRowClick, and each row's pk and
     * name, as the caller of the picker gets them, are logged.
     */
    public void rowClick(List<Object> pks) {
        select(pks);
        ListRowClickEvent event = new ListRowClickEvent(getControl("billlistap"), selectedRows);
        rowClickListeners().forEach(listener -> listener.listRowClick(event));
        selectedRows.forEach(row -> log("picked " + row.getPrimaryKeyValue() + " " + text(row.getNumber()) + " " + text(row.getName())));
    }

    /**
     * The user double-clicks a row of a list (a picker): it is selected, the list's plug-ins and
     * the row click listeners of billlistap get listRowDoubleClick, and unless they cancel it a
     * picker picks the row as its OK does.
     */
    public void doubleClick(Object pk) {
        select(List.of(pk));
        ListRowClickEvent event = new ListRowClickEvent(getControl("billlistap"), selectedRows);
        rowClickListeners().forEach(listener -> listener.listRowDoubleClick(event));
        if (event.isCancel()) {
            log("dblclick " + pk + " cancelled");
        } else if (isPicker()) {
            pick();
        }
    }

    /** The list's plug-ins, then the row click listeners of its list control. */
    private Set<ListRowClickListener> rowClickListeners() {
        Set<ListRowClickListener> listeners = new LinkedHashSet<>();
        plugins.stream().filter(AbstractListPlugin.class::isInstance).forEach(plugin -> listeners.add((AbstractListPlugin) plugin));
        listeners.addAll(this.<BillList>getControl("billlistap").getListRowClickListeners());
        return listeners;
    }

    /** The number of rows the list showed last. */
    public int getListRowCount() {
        return listRows.size();
    }

    /**
     * The user clicks a button or other control: beforeClick (a cancel stops it), then click; a
     * picker's OK button then picks its selected rows.
     */
    public void click(String key) {
        Control control = getControl(key);
        BeforeClickEvent before = new BeforeClickEvent(control);
        control.getClickListeners().forEach(listener -> listener.beforeClick(before));
        if (before.isCancel()) {
            log("click " + key + " cancelled");
            return;
        }
        EventObject event = new EventObject(control);
        control.getClickListeners().forEach(listener -> listener.click(event));
        if ("btnok".equals(key) && isPicker()) {
            pick();
        }
    }

    /** A list shown as a picker (lookup). */
    private boolean isPicker() {
        return showParameter instanceof ListShowParameter && ((ListShowParameter) showParameter).isLookUp();
    }

    /**
     * A picker's OK: the picker closes and its selected rows go to its parent as the runner's
     * closed returns them, to the F7 field or the close callback that waits on the picker.
     */
    private void pick() {
        List<Object> pks = new ArrayList<>();
        selectedRows.forEach(row -> pks.add(row.getPrimaryKeyValue()));
        if (!release() || parent == null) {
            return;
        }
        if (parent.pending instanceof String || parent.pending == showParameter) {
            parent.closed(pks);
        } else {
            parent.returned(showParameter, pks);
        }
    }

    /**
     * The user clicks a toolbar item: beforeItemClick (a cancel stops it), then itemClick, to the
     * toolbar's listeners and, on a list, to the list's plug-ins; then the operation the item
     * runs, if any.
     */
    public void itemClick(String toolbarKey, String itemKey) {
        Toolbar toolbar = getControl(toolbarKey);
        Set<ItemClickListener> listeners = new LinkedHashSet<>(toolbar.getItemClickListeners());
        plugins.stream().filter(AbstractListPlugin.class::isInstance).forEach(listeners::add);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey);
        listeners.forEach(listener -> listener.beforeItemClick(before));
        if (before.isCancel()) {
            log("item " + itemKey + " cancelled");
            return;
        }
        ItemClickEvent event = new ItemClickEvent(toolbar, itemKey);
        listeners.forEach(listener -> listener.itemClick(event));
        if (meta.getItemOperation(itemKey) != null) {
            invokeOperation(meta.getItemOperation(itemKey));
        }
    }

    /**
     * The user moves an entry grid's focus to a row, which becomes its selected and current row;
     * with more rows (ctrl-click) they are all selected and the focus stays on the first.
     */
    public void focus(String entryKey, int... rows) {
        entryState(entryKey).setSelectedRows(rows);
        entryState(entryKey).setFocusRow(rows[0]);
        model.setEntryCurrentRowIndex(entryKey, rows[0]);
    }

    /** The user clicks a tree node. */
    public void nodeClick(String treeKey, String nodeId) {
        TreeView tree = getControl(treeKey);
        TreeNodeEvent event = new TreeNodeEvent(tree, nodeId);
        tree.getTreeNodeClickListeners().forEach(listener -> listener.treeNodeClick(event));
    }

    /**
     * The user clicks a hyperlink: on a list, a cell of the listed row (by index) fires
     * billListHyperLinkClick, and unless cancelled the row's form (see ownForm) is shown to view;
     * on an edit form, an entry cell fires its grid's hyperlink listeners.
     */
    public void link(String fieldName, int row) {
        if (showParameter instanceof ListShowParameter) {
            BillList billList = getControl("billlistap");
            Object pk = listRows.get(row).getPkValue();
            select(List.of(pk));
            HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(billList, fieldName, row));
            fireList(plugin -> plugin.billListHyperLinkClick(args));
            if (!args.isCancel()) {
                showForm(ownForm(pk, OperationStatus.VIEW));
            }
            return;
        }
        EntryGrid grid = getControl(meta.getEntryOf(fieldName));
        HyperLinkClickEvent event = new HyperLinkClickEvent(grid, fieldName, row);
        grid.getHyperClickListeners().forEach(listener -> listener.hyperLinkClick(event));
    }

    /** The user expands a tree node. */
    public void expand(String treeKey, String nodeId) {
        TreeView tree = getControl(treeKey);
        tree.expandNode(nodeId);
    }

    /** The user selects a tab's page. */
    public void tabSelect(String tabKey, String pageKey) {
        Tab tab = getControl(tabKey);
        TabSelectEvent event = new TabSelectEvent(tab, pageKey);
        tab.getTabSelectListeners().forEach(listener -> listener.tabSelected(event));
    }

    /** The user presses enter in a search box. */
    public void search(String key, String text) {
        Search search = getControl(key);
        SearchEnterEvent event = new SearchEnterEvent(search, text);
        search.getEnterListeners().forEach(listener -> listener.search(event));
    }

    /**
     * One record is imported, as the next Excel row (before the first, the import template is
     * picked): the form's import plug-ins check it (see
     * ImportPlugins), it is read into a model of its own (a record with a stored one's id over that
     * one, which keeps the fields the record doesn't carry; a combo given by its caption as its
     * value), afterImportData gets that model, and the record is saved. An import start form
     * imports into its "importEntity" (or the entity its custom param "importEntityParam" names),
     * whose import plug-ins get the start form's "extparam" field as extra params.
     */
    public void importData(Map<String, Object> sourceData) {
        String entityParam = meta.json().getString("importEntityParam");
        String importEntity = entityParam == null ? meta.json().getString("importEntity") : showParameter.getCustomParam(entityParam);
        Meta target = importEntity == null ? meta : Meta.of(importEntity);
        ImportPlugins importPlugins = new ImportPlugins(target);
        if (imports == 0) {
            importPlugins.showTemplates();
        }
        if (!importPlugins.check(sourceData, ++imports)) {
            log("import failed");
            finishImport(importEntity, false);
            return;
        }
        DynamicObject stored = sourceData.get("id") == null ? null : Store.load(target.getEntity(), sourceData.get("id"));
        BillModel billModel = new BillModel(this, stored != null ? stored : new DynamicObject(new DynamicObjectType(target.getEntity())), false);
        // An entry's records become its rows.
        sourceData.forEach((key, value) -> billModel.getDataEntity().set(key, value instanceof List ? target.toRow(Map.of(key, value)).get(key)
                : target.toValue(key, target.getComboItems(key).entrySet().stream().filter(item -> item.getValue().equals(value))
                        .<Object>map(Map.Entry::getKey).findFirst().orElse(value))));
        if (importEntity == null) {
            fire(plugin -> plugin.afterImportData(new ImportDataEventArgs(billModel, sourceData)));
        }
        importPlugins.beforeCallOperation("save");
        Store.save(billModel.getDataEntity());
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        result.getSuccessPkIds().add(billModel.getDataEntity().getPkValue());
        log("import saved " + billModel.getDataEntity().getPkValue());
        String extParams = importEntity == null ? showParameter.getCustomParam("extParams") : model.getDataEntity().getString("extparam");
        importPlugins.afterCallOperation(extParams, result, billModel.getDataEntity());
        finishImport(importEntity, true);
    }

    /**
     * On an import start form (metadata "importEntity"), the import page keeps its state: the task
     * id and "finished" in the page cache, the task's result (total, success, fail) in the "hies"
     * app cache; then its progress bars tick.
     */
    private void finishImport(String importEntity, boolean saved) {
        if (importEntity == null) {
            return;
        }
        String taskId = pageId + "-import";
        getPageCache().put("import_taskPKid", taskId);
        getPageCache().put("currentStatus", "finished");
        String path = MethodUtil.getTaskCachePath(taskId, ImportCacheKeyType.IMPORT, "result");
        Map<String, Object> importResult = SWCAppCache.get("hies").get(path, Map.class);
        if (importResult == null) {
            importResult = new LinkedHashMap<>();
            importResult.put("total", 0);
            importResult.put("success", 0);
            importResult.put("fail", 0);
        }
        importResult.put("total", (int) importResult.get("total") + 1);
        importResult.merge(saved ? "success" : "fail", 1, (a, b) -> (int) a + (int) b);
        SWCAppCache.get("hies").put(path, importResult);
        log("import result " + importResult);
        JSONObject controlTypes = meta.json().getJSONObject("controls");
        if (controlTypes != null) {
            controlTypes.forEach((key, type) -> {
                if ("ProgressBar".equals(type)) {
                    ((ProgressBar) getControl(key)).tick();
                }
            });
        }
    }

    /**
     * The whole state: values, the dirty flag, the caption, visible/enabled/required keys, list
     * rows and the page cache.
     */
    public void print() {
        model.getDataEntity().values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                for (int row = 0; row < rows.size(); row++) {
                    int index = row;
                    // A new row's id (0) is none yet.
                    rows.get(row).values().forEach((field, cell) -> {
                        if (!("id".equals(field) && Long.valueOf(0L).equals(cell))) {
                            log("value " + field + "[" + index + "] = " + text(cell));
                        }
                    });
                }
            } else {
                log("value " + key + " = " + text(value));
            }
        });
        log("datachanged " + model.isDataChanged());
        if (showParameter.getCaption() != null) {
            log("caption " + text(showParameter.getCaption()));
        }
        state.forEach((key, value) -> log(key + " " + value));
        if (showParameter instanceof ListShowParameter) {
            logRows();
        }
        new PageCache(pageId).entries().forEach((key, value) -> log("pagecache " + key + " = " + value));
    }
}
