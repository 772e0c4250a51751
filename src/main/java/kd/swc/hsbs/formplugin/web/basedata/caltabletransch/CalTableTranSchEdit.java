/*
 * Backs the edit form of a calculation-table transfer scheme. The scheme holds an entry grid of
 * transfer items taken from four item entity types, plus a filter condition on hsas_calperson that
 * is stored as JSON in datafilter. beforeBindData sets up the filter grid, fills each row's
 * display fields from fresh queries and fills in the number prefix; afterBindData then restores
 * the grid from the stored JSON. Toolbar buttons open list pickers whose close callbacks append
 * rows. Save, release and confirm-change check and store the grid's condition first;
 * confirm-change is cancelled once to show a dialog and re-run from the dialog's callback. Closing
 * stores the condition only when it differs.
 */
package kd.swc.hsbs.formplugin.web.basedata.caltabletransch;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.param.CustomParam;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.business.trans.TransCaltableCommonHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

import org.apache.commons.collections4.MapUtils;

/**
 * 薪酬计算表转存方案单据界面
 */
public final class CalTableTranSchEdit extends SWCDataBaseEdit {
    /** 查询属性 */
    private static final String SELECT_PROPERTIES = "id,name,number,datatype.name,enable";
    /** 项目分录标识 */
    private static final String ITEM_ENTRY = "itementry";
    /** 分录字段：项目类型 */
    private static final String ENTRY_ITEM_TYPE = "itemtype";
    /** 分录字段：项目名称 */
    private static final String ENTRY_ITEM_NAME = "itemname";
    /** 分录字段：项目数据类型 */
    private static final String ENTRY_ITEM_DATATYPE = "itemdatatype";
    /** 分录字段：项目启用标志 */
    private static final String ENTRY_ITEM_ENABLE = "itemenable";
    /** 分录字段：项目发布状态 */
    private static final String ENTRY_ITEM_RELEASE_STATUS = "itemreleasestatus";
    /** 筛选条件字段标识 */
    private static final String DATA_FILTER = "datafilter";
    /** 筛选条件控件标识 */
    private static final String FILTER_GRID_AP = "filtergridap";

    /** 点击“添加薪酬项目”按钮标识 */
    private static final String CLICK_ADD_SALARYITEM = "addsalaryitem";
    /** 点击“添加业务项目”按钮标识 */
    private static final String CLICK_ADD_BIZITEM = "addbizitem";
    /** 点击“添加取数项目”按钮标识 */
    private static final String CLICK_ADD_FETCHITEM = "addfetchitem";
    /** 点击“添加支持项目”按钮标识 */
    private static final String CLICK_ADD_SUPPORTITEM = "addsupportitem";
    /** 转存方案操作标识：确认变更 */
    private static final String OPERATE_CONFIRMCHANGE = "confirmchange";
    /** 转存方案操作标识：发布 */
    private static final String OPERATE_RELEASE = "donothing_release";
    /** 按编号升序排序标识 */
    private static final String ORDER_BY_NUMBER = "number asc";
    /** 确认操作回调标识：确认变更 */
    private static final String OPERATE_CONFIRM_CHANGE_CALLBACK = "trans_confirmchange_callback";
    /** 标识：是否为确认框确认后再次调用的确认变更 */
    private static final String FLAG_CALL_AFTER_SHOW_CONFIRM = "callAfterShowConfirm";
    /** 分录字段：转存项目 */
    private static final String ENTRY_ITEM = "item";
    /** 转存方案发布状态 */
    private static final String RELEASE_STATUS = "releasestatus";
    /** 字段标识：数据类型字段标识 */
    private static final String FIELD_DATATYPE_NAME = "datatype.name";
    /** 删除录入项操作标识 */
    private static final String CLICK_DELETE_ENTRY = "deleteentry";
    /** 字符串：true */
    private static final String STRING_TRUE = "true";
    /** 字符串：false */
    private static final String STRING_FALSE = "false";
    /** 转存方案工具条标识 */
    private static final String ENTRY_TOOLBAR = "advcontoolbarap";

    /**
     * The filter grid gets its entity before afterBindData puts a condition into it. The display
     * fields are then filled and the number prefix set, and the model is marked unchanged last, so
     * these filled-in values do not count as user edits.
     */
    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        // 加载筛选条件
        this.initFilterGrid();
        // 初始化分录中项目的名称、数据类型、启用状态
        this.setEntryData();
        // 初始化转存方案编号
        initNumberPre();
        getModel().setDataChanged(false);
    }

    /**
     * 方案编号为空时初始化编号前缀
     */
    private void initNumberPre() {
        // Only an empty number gets the prefix, so a scheme that already has a number keeps it.
        if (SWCStringUtils.isEmpty(this.getModel().getDataEntity().getString("number"))) {
            this.getModel().setValue("number", TransCaltableCommonHelper.getSchNumberPre());
        }
    }

    /**
     * 初始化转存方案中所有项目的名称、数据类型、启用状态
     */
    private void setEntryData() {
        // Rows are grouped by item type so each entity is queried once. For example, two salary
        // rows and one business row give {"hsbs_salaryitem": [id1, id2], "hsbs_bizitem": [id3]},
        // which means two queries in all.
        DynamicObjectCollection coll = this.getModel().getEntryEntity(ITEM_ENTRY);
        if (!CollectionUtils.isEmpty(coll)) {
            Map<String, List<Long>> itemsMap = coll.stream().collect(
                    Collectors.groupingBy(row -> row.getString(ENTRY_ITEM_TYPE),
                            Collectors.mapping(row -> row.getDynamicObject(ENTRY_ITEM).getLong("id"),
                                    Collectors.toList())));

            // Maps each item type to a second map from item id to the queried row. The loop below
            // uses it to look up each entry row.
            Map<String, Map<Long, DynamicObject>> itemDataMap = new HashMap<>(16);
            for (Map.Entry<String, List<Long>> itemMap : itemsMap.entrySet()) {
                QFilter filter = new QFilter("id", "in", itemMap.getValue());
                DynamicObjectCollection itemList =
                        new SWCDataServiceHelper(itemMap.getKey()).queryOriginalCollection(SELECT_PROPERTIES,
                                new QFilter[]{filter}, ORDER_BY_NUMBER);
                // Ids are primary keys, so each appears once in a query result and toMap sees no
                // duplicate keys.
                Map<Long, DynamicObject> itemObjMap = itemList.stream()
                        .collect(Collectors.toMap(itemRow -> itemRow.getLong("id"), itemRow -> itemRow));
                itemDataMap.put(itemMap.getKey(), itemObjMap);
            }

            for (DynamicObject dynamicObject : coll) {
                String itemType = dynamicObject.getString(ENTRY_ITEM_TYPE);
                long item = dynamicObject.getDynamicObject(ENTRY_ITEM).getLong("id");
                // getOrDefault with an empty map covers a type that has no result map. A row whose
                // item is not returned by its query is skipped and keeps its current name, data
                // type and enable values.
                DynamicObject itemObj = itemDataMap.getOrDefault(itemType, new HashMap<>()).get(item);
                if (itemObj == null) {
                    continue;
                }
                dynamicObject.set(ENTRY_ITEM_NAME, itemObj.getString("name"));
                dynamicObject.set(ENTRY_ITEM_DATATYPE, itemObj.getString(FIELD_DATATYPE_NAME));
                dynamicObject.set(ENTRY_ITEM_ENABLE, itemObj.getString("enable"));
            }
            // The values were written straight onto the entry rows, so the grid is refreshed to
            // show them.
            this.getView().updateView(ITEM_ENTRY);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // datafilter holds the serialized FilterCondition written by saveDataFilter or
        // closeSaveDataFilter. An empty value resets the grid to an empty condition so nothing is
        // left over from before.
        String filterCondition = getModel().getDataEntity().getString(DATA_FILTER);
        if (!StringUtils.isEmpty(filterCondition)) {
            setDataFilter(filterCondition);
        } else {
            clearDataFilter();
        }
    }

    /**
     * 清除筛选条件
     */
    private void clearDataFilter() {
        // Both the control value and its state are reset. saveDataFilter and closeSaveDataFilter
        // later read the condition from the state, not from the model.
        this.getModel().setValue(DATA_FILTER, null);
        FilterGrid filterGrid = this.getControl(FILTER_GRID_AP);
        FilterCondition emptyCondition = new FilterCondition();
        filterGrid.SetValue(emptyCondition);
        filterGrid.getFilterGridState().setState(emptyCondition);
        this.getView().updateView(FILTER_GRID_AP);
    }

    /**
     * 设置筛选条件
     */
    private void setDataFilter(String dataFilter) {
        // Turns the JSON back into a condition and loads it into the control and its state, the
        // same way clearDataFilter loads an empty one.
        FilterCondition filterCondition =
                (FilterCondition) SerializationUtils.fromJsonString(dataFilter, FilterCondition.class);
        FilterGrid filterGrid = this.getControl(FILTER_GRID_AP);
        filterGrid.SetValue(filterCondition);
        filterGrid.getFilterGridState().setState(filterCondition);
        this.getView().updateView(FILTER_GRID_AP);
    }

    /**
     * 初始化筛选条件
     */
    private void initFilterGrid() {
        FilterGrid filterGrid = (FilterGrid) getView().getControl(FILTER_GRID_AP);
        // The filter fields come from hsas_calperson. Every later conversion of the condition into
        // a QFilter uses this same entity.
        filterGrid.setEntityNumber("hsas_calperson");
        this.getView().updateView(FILTER_GRID_AP);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, clicks on the entry toolbar would not reach itemClick.
        this.addItemClickListeners(ENTRY_TOOLBAR);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Each add button passes the form id of one item entity. That id also becomes the
        // close-callback id that closedCallBack switches on.
        switch (key) {
            case CLICK_ADD_SALARYITEM:
                addItemEntry("hsbs_salaryitem");
                break;
            case CLICK_ADD_BIZITEM:
                addItemEntry("hsbs_bizitem");
                break;
            case CLICK_ADD_FETCHITEM:
                addItemEntry("hsbs_fetchitem");
                break;
            case CLICK_ADD_SUPPORTITEM:
                addItemEntry("hsbs_supportitem");
                break;
            case CLICK_DELETE_ENTRY:
                deleteEntry();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        // Save and release only check and store the filter. Confirm-change also compares the
        // scheme with the database and asks the user first.
        switch (key) {
            case "save":
            case OPERATE_RELEASE:
                saveDataFilter(args);
                break;
            case OPERATE_CONFIRMCHANGE:
                // If the condition could not be turned into a QFilter, the operation is already
                // cancelled, so no dialog is shown.
                saveDataFilter(args);
                if (args.isCancel()) {
                    return;
                }
                // Whenever the trigger or the filter differs from the stored scheme, the result is
                // passed to the operation as the option variable isChangeFilter set to "true".
                boolean isChangeFilter = isChangeFilter();
                if (isChangeFilter) {
                    formOperate.getOption().setVariableValue("isChangeFilter", STRING_TRUE);
                }
                // On the first attempt the flag is missing and defaults to "false", so the dialog
                // is shown and the attempt is cancelled. The callback then re-runs the operation
                // with the flag set to "true", which skips this block. isChangeFilter is worked
                // out again on that second run.
                String isAfterShowConfirm =
                        formOperate.getOption().getVariableValue(FLAG_CALL_AFTER_SHOW_CONFIRM, STRING_FALSE);
                if (STRING_FALSE.equals(isAfterShowConfirm)) {
                    String title = ResManager.loadKDString("确认后不可删除转存项目，是否继续？", "CalTableTranSchEdit_12",
                            "swc-hsbs-formplugin", new Object[0]);
                    String msg =
                            ResManager.loadKDString(
                                    "确认变更后将变更转存实体，且已添加的转存项目不支持删除，后续在所配置的转存时机触发增量数据转存，存量数据需通过“存量数据转存”手动操作。",
                                    "CalTableTranSchEdit_13", "swc-hsbs-formplugin", new Object[0]);
                    // A changed trigger or filter gets a different title and message, which add
                    // that data no longer matching the condition will be cleaned up.
                    if (isChangeFilter) {
                        title = ResManager.loadKDString("确认后不可删除转存项目，且会按最新的转存时机和条件对不符合的数据进行清理，是否继续？",
                                "CalTableTranSchEdit_14", "swc-hsbs-formplugin", new Object[0]);
                        msg = ResManager.loadKDString(
                                "确认变更后将变更转存实体，且已添加的转存项目不支持删除，后续在所配置的转存时机触发增量数据转存，不再符合条件的转存数据将会被清理，存量数据需通过“存量数据转存”手动操作。",
                                "CalTableTranSchEdit_15", "swc-hsbs-formplugin", new Object[0]);
                    }
                    // 先弹出确认框并取消本次操作，确认后在回调中再次执行确认变更
                    List<String> dateFailMessages = new ArrayList<String>(10);
                    dateFailMessages.add(msg);
                    FormShowParameter operationResultParameter = SWCShowFormServiceHelper.getOperationConfirmParameter(
                            new CloseCallBack(this, OPERATE_CONFIRM_CHANGE_CALLBACK),
                            formOperate.getOperateName().toString(), title, dateFailMessages, true);
                    // The dialog's close callback uses OPERATE_CONFIRM_CHANGE_CALLBACK, so
                    // closedCallBack picks up the user's answer.
                    this.getView().showForm(operationResultParameter);
                    // Cancelling stops this attempt. The real confirm-change only runs if the
                    // dialog returns TRUE.
                    args.setCancel(true);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 筛选条件或转存时机是否变更
     */
    private boolean isChangeFilter() {
        // The stored scheme is loaded by the entity's boid value, and only its trigger and filter
        // are read.
        long schId = getModel().getDataEntity().getLong("boid");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_caltabletransch");
        DynamicObject dbSch = helper.queryOne("id,trastrigger,datafilter", schId);
        boolean isChangeFilter = false;
        // The trigger fields are compared as strings, whatever their values are.
        if (!SWCStringUtils.equals(dbSch.getString("trastrigger"),
                getModel().getDataEntity().getString("trastrigger"))) {
            isChangeFilter = true;
        }
        String dbDatafilter = dbSch.getString("datafilter");
        String datafilter = getModel().getDataEntity().getString(DATA_FILTER);
        String dbFilterStr = "";
        String filterStr = "";
        // Both JSON strings become QFilters on hsas_calperson and are compared by their toString
        // values. So two JSONs that give the same QFilter count as unchanged. An empty or null
        // filter becomes "", so having no filter on both sides also counts as unchanged. Example:
        // nothing stored but one row on screen gives "" against a non-empty string, so the method
        // returns true.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hsas_calperson");

        if (SWCStringUtils.isNotEmpty(dbDatafilter)) {
            QFilter conditionFilter = PermCommonUtil.getQFilterFromFilterGridJsonStr(dataEntityType, dbDatafilter);
            if (conditionFilter != null) {
                dbFilterStr = conditionFilter.toString();
            }
        }
        if (SWCStringUtils.isNotEmpty(datafilter)) {
            QFilter conditionFilter = PermCommonUtil.getQFilterFromFilterGridJsonStr(dataEntityType, datafilter);
            if (conditionFilter != null) {
                filterStr = conditionFilter.toString();
            }
        }
        if (!SWCStringUtils.equals(filterStr, dbFilterStr)) {
            isChangeFilter = true;
        }
        return isChangeFilter;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        // Before the framework's close handling, the grid's condition is copied into datafilter,
        // but only when it differs from the stored one.
        super.beforeClosed(event);
        // 关闭时保存筛选条件
        closeSaveDataFilter();
    }

    /**
     * 删除录入项
     */
    private void deleteEntry() {
        // getSelectRows gives the rows' indexes. An empty array shows a three-second tip, and
        // nothing is deleted.
        EntryGrid entryGrid = getControl(ITEM_ENTRY);
        int[] selectIndexArr = entryGrid.getSelectRows();
        if (selectIndexArr.length == 0) {
            this.getView()
                    .showTipNotification(
                            ResManager.loadKDString("请选择要操作的行。", "CalTableTranSchEdit_2", "swc-hsbs-formplugin", new Object[0]),
                            3000);
            return;
        }
        List<String> errorMsg = new ArrayList<>(10);
        DynamicObjectCollection itemEntry = getModel().getEntryEntity(ITEM_ENTRY);
        int totalNum = selectIndexArr.length;
        int failNum = 0;
        List<Integer> requireDeleteIndex = new ArrayList<>(10);
        for (int index : selectIndexArr) {
            // Rows whose item release status is not "B" are queued for deletion. Rows with "B"
            // stay, and each one is reported with its type name and item number.
            DynamicObject object = itemEntry.get(index);
            if (!"B".equals(object.getString(ENTRY_ITEM_RELEASE_STATUS))) {
                requireDeleteIndex.add(index);
                continue;
            }
            // 获取转存项目的编号和类型
            String itemNumber = object.getDynamicObject(ENTRY_ITEM).getString("number");
            String itemType = object.getString(ENTRY_ITEM_TYPE);
            String msg =
                    MessageFormat
                            .format(ResManager.loadKDString("{0} {1}：已发布的转存项目，不支持删除。", "CalTableTranSchEdit_3",
                                    "swc-hsbs-formplugin", new Object[0]), getItemName(itemType), itemNumber);
            errorMsg.add(msg);
            failNum++;
        }
        // When nothing failed, a success notice is shown and all the queued indexes are deleted in
        // one call.
        if (failNum == 0) {
            this.getView()
                    .showSuccessNotification(ResManager.loadKDString("删除成功。", "CalTableTranSchEdit_4", "swc-hsbs-formplugin",
                            new Object[0]));
            getModel().deleteEntryRows(ITEM_ENTRY, requireDeleteIndex.stream().mapToInt(Integer::intValue).toArray());
            this.getView().updateView(ITEM_ENTRY);
            return;
        }
        // totalNum equal to 1 here means the only selected row failed. It gets a short tip instead
        // of the result dialog, and nothing is deleted.
        if (totalNum == 1) {
            this.getView().showTipNotification(errorMsg.get(0));
            return;
        }
        // For a mixed result the dialog shows the counts. Example: 5 rows selected, 2 of them with
        // "B", gives total 5, success 3, failed 2, and then the 3 queued rows are deleted.
        FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(
                ResManager.loadKDString("删除转存项目", "CalTableTranSchEdit_5", "swc-hsbs-formplugin", new Object[0]),
                MessageFormat.format(ResManager.loadKDString("共 {0} 条，成功 {1} 条，失败 {2} 条。",
                        "CalTableTranSchEdit_6", "swc-hsbs-formplugin", new Object[0]), totalNum, (totalNum - failNum),
                        failNum),
                errorMsg);
        this.getView().showForm(parameters);
        getModel().deleteEntryRows(ITEM_ENTRY, requireDeleteIndex.stream().mapToInt(Integer::intValue).toArray());
        this.getView().updateView(ITEM_ENTRY);
    }

    /**
     * 根据转存项目类型返回名称
     */
    private String getItemName(String itemType) {
        // Maps each of the four item entity ids to its display name. Any other type gives null.
        Map<String, String> map = new HashMap<>(4);
        map.put("hsbs_salaryitem",
                ResManager.loadKDString("薪酬项目", "CalTableTranSchEdit_8", "swc-hsbs-formplugin", new Object[0]));
        map.put("hsbs_bizitem",
                ResManager.loadKDString("业务项目", "CalTableTranSchEdit_9", "swc-hsbs-formplugin", new Object[0]));
        map.put("hsbs_supportitem",
                ResManager.loadKDString("支持项目", "CalTableTranSchEdit_10", "swc-hsbs-formplugin", new Object[0]));
        map.put("hsbs_fetchitem",
                ResManager.loadKDString("取数项目", "CalTableTranSchEdit_11", "swc-hsbs-formplugin", new Object[0]));
        return map.get(itemType);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After a successful release the form reloads the record by its primary key and sets edit
        // status and audit bill status. It then runs refresh so the form shows the stored state.
        switch (operateKey) {
            case OPERATE_RELEASE:
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    BaseView view = (BaseView) this.getView();
                    view.load(getView().getModel().getDataEntity().getPkValue());
                    view.setStatus(OperationStatus.EDIT);
                    view.setBillStatus(BillOperationStatus.AUDIT);
                    this.getView().invokeOperation("refresh");
                }
                break;
            case OPERATE_CONFIRMCHANGE:
                // 成功后在父页面提示操作结果
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    IFormView parentView = this.getView().getParentView();
                    if (parentView != null) {
                        String message = afterDoOperationEventArgs.getOperationResult().getMessage();
                        if (SWCStringUtils.isNotEmpty(message)) {
                            parentView.showSuccessNotification(message);
                            this.getView().sendFormAction(parentView);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加录入项
     */
    private void addItemEntry(String formId) {
        // The list opens in multi-select mode. The close callback's id is the entity form id, so
        // closedCallBack knows which item type the returned rows belong to.
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(formId, true);
        showParameter.setHasRight(true);
        showParameter.setCloseCallBack(new CloseCallBack(this, formId));
        showParameter.setListFilterParameter(new ListFilterParameter(getItemFilter(formId), null));
        this.getView().showForm(showParameter);
    }

    /**
     * 列表条件：启用状态为0或1、数据状态为C，且排除已添加的同类型项目
     */
    private List<QFilter> getItemFilter(String formId) {
        // Only items with enable "0" or "1" and status "C" are offered.
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(new QFilter("enable", "in", new String[] {"0", "1"}));
        qFilters.add(new QFilter("status", "=", "C"));
        DynamicObjectCollection itemEntry = getModel().getEntryEntity(ITEM_ENTRY);
        if (!CollectionUtils.isEmpty(itemEntry)) {
            List<Long> selectedIdList = new ArrayList<>(10);
            for (DynamicObject item : itemEntry) {
                DynamicObject dynamicObject = item.getDynamicObject(ENTRY_ITEM);
                if (dynamicObject == null) {
                    continue;
                }
                String entryItemType = item.getString(ENTRY_ITEM_TYPE);
                // Only ids of the same entity type are left out. Ids from other item entities
                // belong to different tables.
                if (Objects.equals(formId, entryItemType)) {
                    selectedIdList.add(dynamicObject.getLong("id"));
                }
            }
            // When no row of this type exists, no "not in" filter is added, which also means an
            // empty id list is never used.
            if (CollectionUtils.isEmpty(selectedIdList)) {
                return qFilters;
            }
            qFilters.add(new QFilter("id", "not in", selectedIdList));
        }
        return qFilters;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String callStr = e.getActionId();
        Object returnData = e.getReturnData();
        switch (callStr) {
            case "hsbs_salaryitem":
            case "hsbs_bizitem":
            case "hsbs_fetchitem":
            case "hsbs_supportitem":
                // 如果选择了项目则向转存项目录入项中添加项目
                ListSelectedRowCollection dataColl = (ListSelectedRowCollection) returnData;
                addItemsToEntity(dataColl, callStr);
                break;
            case OPERATE_CONFIRM_CHANGE_CALLBACK:
                // Only an explicit TRUE from the dialog re-runs the operation. Any other answer
                // leaves the first attempt cancelled.
                if (Boolean.TRUE.equals(returnData)) {
                    // 确认后再次执行确认变更
                    OperateOption operateOption = OperateOption.create();
                    // This flag makes beforeDoOperation skip the dialog on the second run.
                    operateOption.setVariableValue(FLAG_CALL_AFTER_SHOW_CONFIRM, STRING_TRUE);
                    // skipChangeTips stays in the page cache only while the re-run operation
                    // executes. It is removed as soon as invokeOperation returns.
                    getPageCache().put("skipChangeTips", STRING_TRUE);
                    getView().invokeOperation(OPERATE_CONFIRMCHANGE, operateOption);
                    getPageCache().remove("skipChangeTips");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 转存项目添加多个项目到实体中
     */
    private void addItemsToEntity(ListSelectedRowCollection dataColl, String itemType) {
        if (dataColl == null || dataColl.size() == 0) {
            return;
        }
        List<Long> billIds = new ArrayList<>(dataColl.size());
        for (ListSelectedRow listSelectedRow : dataColl) {
            // Primary keys are turned into Long through their string form to build the id filter.
            billIds.add(Long.valueOf(listSelectedRow.getPrimaryKeyValue().toString()));
        }
        QFilter filter = new QFilter("id", "in", billIds);
        // The selected ids are queried again to get name, data type and enable. Results are sorted
        // by number, so new rows are added in number order.
        DynamicObject[] coll = new SWCDataServiceHelper(itemType).query(SELECT_PROPERTIES, new QFilter[] {filter},
                ORDER_BY_NUMBER);
        if (coll == null || coll.length == 0) {
            return;
        }
        loadItemToEntity(coll, itemType);
    }

    /**
     * 加载项目到实体中
     */
    private void loadItemToEntity(DynamicObject[] coll, String itemType) {
        DynamicObjectCollection loadedColl = getModel().getEntryEntity(ITEM_ENTRY);

        // 对转存方案中录入项的数量进行限制
        String transItemMaxSize = "SWC_HSBS_TRANS_ITEM_MAX_SIZE";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(transItemMaxSize);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        String transItemMaxSizeStr = MapUtils.getString(systemParam, transItemMaxSize, "300");
        // The limit comes from the custom parameter SWC_HSBS_TRANS_ITEM_MAX_SIZE and defaults to
        // "300". Example: 290 existing rows plus 15 picked makes 305, which is over 300, so the
        // whole batch is rejected and nothing is added. Reaching exactly the limit is allowed.
        if (loadedColl.size() + coll.length > Integer.parseInt(transItemMaxSizeStr)) {
            this.getView().showTipNotification(
                    MessageFormat.format(
                            ResManager.loadKDString("添加转存项目超过上限数量：{0}，请调整。", "CalTableTranSchEdit_7",
                                    "swc-hsbs-formplugin", new Object[0]), transItemMaxSizeStr));
            return;
        }
        // 开始加载项目
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        // Rows are created in bulk between beginInit and endInit. The grid is refreshed
        // afterwards.
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        // The order of these fields must match the order of the values in each addRow array below.
        vs.addField(ENTRY_ITEM_TYPE);
        vs.addField(ENTRY_ITEM);
        vs.addField(ENTRY_ITEM_NAME);
        vs.addField(ENTRY_ITEM_DATATYPE);
        vs.addField(ENTRY_ITEM_RELEASE_STATUS);
        vs.addField(ENTRY_ITEM_ENABLE);
        String releaseStatus = (String) getModel().getValue(RELEASE_STATUS);
        for (DynamicObject dynamicObject : coll) {
            long item = dynamicObject.getLong("id");
            String itemName = dynamicObject.getString("name");
            String itemDataType = dynamicObject.getString(FIELD_DATATYPE_NAME);
            // A scheme with status "B" gives new rows status "C", and anything else gives "A". New
            // rows therefore never get "B", so deleteEntry still lets them be deleted.
            String itemReleaseStatus = "A";
            if ("B".equals(releaseStatus)) {
                itemReleaseStatus = "C";
            }
            // 方案发布状态为B时新增项目状态为C，其余情况为A
            if ("A".equals(releaseStatus)) {
                itemReleaseStatus = "A";
            }
            String itemEnable = dynamicObject.getString("enable");
            vs.addRow(new Object[] {itemType, item, itemName, itemDataType, itemReleaseStatus, itemEnable});
        }
        model.batchCreateNewEntryRow(ITEM_ENTRY, vs);
        model.endInit();
        this.getView().updateView(ITEM_ENTRY);
    }

    /**
     * 保存筛选条件
     */
    private void saveDataFilter(final BeforeDoOperationEventArgs args) {
        FilterGrid filterGrid = (FilterGrid) getView().getControl(FILTER_GRID_AP);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        // A condition with no rows is not checked, but its empty JSON is still written.
        if (!SWCListUtils.isEmpty(filterCondition.getFilterRow())) {
            try {
                // Building a QFilter here is only a check, and the result is thrown away. A
                // KDException shows its message and cancels the operation, though the JSON is
                // still written to datafilter below.
                PermCommonUtil.getQFilterFromFilterCondition(EntityMetadataCache.getDataEntityType("hsas_calperson"),
                        filterCondition);
            } catch (KDException e) {
                getView().showTipNotification(e.getMessage());
                args.setCancel(true);
            }
        }
        String filterJson = SerializationUtils.toJsonString(filterCondition);
        getModel().setValue(DATA_FILTER, filterJson);
    }

    /**
     * 关闭之前保存筛选条件
     */
    private void closeSaveDataFilter() {
        FilterGrid filterGrid = (FilterGrid) getView().getControl(FILTER_GRID_AP);
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        String filterJson = SerializationUtils.toJsonString(filterCondition);
        // The stored JSON is compared with the grid's condition. datafilter is only written when
        // the filter rows really change, so opening and closing with no edit leaves the model
        // alone.
        String old = getModel().getDataEntity().getString(DATA_FILTER);
        // Nothing stored and no rows on screen means there is nothing to store.
        if (StringUtils.isBlank(old) && SWCListUtils.isEmpty(filterCondition.getFilterRow())) {
            return;
        }
        if (StringUtils.isBlank(old) && !SWCListUtils.isEmpty(filterCondition.getFilterRow())) {
            getModel().setValue(DATA_FILTER, filterJson);
            return;
        }
        FilterCondition oldFilterCondition =
                (FilterCondition) SerializationUtils.fromJsonString(old, FilterCondition.class);
        // Going from no rows to some rows, or from some rows to none, always counts as a change.
        // When both sides are empty, nothing is written.
        if (SWCListUtils.isEmpty(oldFilterCondition.getFilterRow())
                && !SWCListUtils.isEmpty(filterCondition.getFilterRow())) {
            getModel().setValue(DATA_FILTER, filterJson);

        } else if (!SWCListUtils.isEmpty(oldFilterCondition.getFilterRow())
                && SWCListUtils.isEmpty(filterCondition.getFilterRow())) {
            getModel().setValue(DATA_FILTER, filterJson);
        } else if (!SWCListUtils.isEmpty(oldFilterCondition.getFilterRow())
                && !SWCListUtils.isEmpty(filterCondition.getFilterRow())) {
            // When both sides have rows, they are compared by their generated QFilter strings. So
            // a condition rebuilt in the same form does not overwrite the stored value.
            try {
                QFilter oldQFilter = PermCommonUtil.getQFilterFromFilterCondition(
                        EntityMetadataCache.getDataEntityType("hsas_calperson"), oldFilterCondition);
                QFilter newQFilter = PermCommonUtil.getQFilterFromFilterCondition(
                        EntityMetadataCache.getDataEntityType("hsas_calperson"), filterCondition);

                boolean equals = Objects.equals(oldQFilter.toString(), newQFilter.toString());
                if (!equals) {
                    getModel().setValue(DATA_FILTER, filterJson);
                }
            } catch (KDException ex) {
                // If a condition cannot be converted, the current JSON is still stored. The error
                // is then thrown again as a KDException with its own error code, which propagates
                // out of beforeClosed.
                getModel().setValue(DATA_FILTER, filterJson);
                throw new KDException(ex, new ErrorCode(
                        "CalTableTranSchEdit_closeSaveDataFilter_PermCommonUtil.getQFilterFromFilterCondition",
                        ex.getMessage()), new Object[0]);
            }

        }
    }
}
