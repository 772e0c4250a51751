/*
 * Drives the edit form for a calculation-result fetch configuration: header fields for area type,
 * country, scene limit and date matching, plus a calitemmatchentry grid whose rows link a
 * calculation item to a matching fetch item and a handling strategy. Lookups open either as F7
 * fields, whose lists are narrowed in beforeF7Select, or through click handlers. Those handlers
 * open list or strategy forms whose results come back to closedCallBack, keyed by action id.
 * Changing area type or country after data exists asks for confirmation first. Visibility,
 * mandatory and editable states are recomputed after load, create and copy.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.area.AreaHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.enums.CalDataTypeEnum;
import kd.swc.hsbp.common.enums.ConditionFieldTypeEnum;
import kd.swc.hsbp.common.enums.ResultFetchStrategyEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.FetchItemCheckResultVo;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.business.basedata.fetchconfig.FetchConfigHelper;

/**
 * <Description> 计算结果取数配置编辑页面
 */
public final class CalResultFetchConfigEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {
    /**
     * 页面标识
     */
    private static final String FIELD_MATCHCALITEM = "matchcalitem";
    /**
     * Row item type code. Values "1" to "4" select salary, support, business and fetch items
     * respectively, both for the entity opened in openItemMatchSelectF7 and for the row field read
     * in assembleExistFieldItemMap.
     */
    private static final String ITEMTYPE = "itemtype";
    private static final String ITEMDATATYPE = "itemdatatype";
    /**
     * The four *ITEMENTRY constants name the per-row base data fields; exactly one of them is
     * filled, according to the row's ITEMTYPE, and all are cleared together when the type changes.
     */
    private static final String FETCHITEMENTRY = "fetchitementry";
    private static final String SALARYITEMENTRY = "salaryitementry";
    private static final String SUPPORTITEMENTRY = "supportitementry";
    private static final String BIZITEMENTRY = "bizitementry";
    /**
     * 数据类型
     */
    private static final String DATA_TYPE_NUM = "num";
    /**
     * Compared with the raw datatype.storagetype of a selected item in setObjItemSelect, not with
     * the display value stored in ITEMDATATYPE.
     */
    private static final String DATA_TYPE_AMOUNT = "amount";
    private static final String DATA_TYPE_DATE = "date";
    private static final String DATA_TYPE_TEXT = "text";
    /**
     * Key of the per-row matching fetch item field; it also serves as a close-callback action id
     * in closedCallBack.
     */
    private static final String MATCH_FETCH_ITEM = "matchfetchitem";
    private static final String HANDLESTRATEGY = "handlestrategy";
    /**
     * 国家/地区变更标识
     */
    private static final String TYPE_AREA_CHANGE = "1";
    private static final String TYPE_COUNTRY_CHANGE = "2";
    /**
     * Bracket characters wrapped around each entry by assembleFetchItemStr.
     */
    private static final char LEFT_MID_BRACKET = '【';
    private static final char RIGHT_MID_BRACKET = '】';
    /**
     * 计算场景限制 字段标识
     */
    private static final String FIELD_SCENELIMIT = "scenelimit";
    private static final String FIELD_CALSCENE = "calscene";
    /**
     * 时间匹配条件 字段标识
     */
    private static final String FIELD_DATE_MATCH_METHOD = "datematchmethod";
    /**
     * Only meaningful when datematchmethod is "1"; checkPrePeriodCount limits it to 1 to 12 and
     * checkDateMatchMethod hides or clears it otherwise.
     */
    private static final String FIELD_PRE_PERIOD_COUNT = "preperiodcount";
    private static final String FIELD_DATE_MATCH = "datematch";
    private static final String FIELD_STRATEGY = "strategy";
    /**
     * Callback ids of the two confirmation dialogs, matched in confirmCallBack.
     */
    private static final String CHANGE_AREA_TYPE = "changeAreaType";
    private static final String CHANGE_COUNTRY = "changeCountry";

    @Override
    public void registerListener(EventObject evt) {
        // The parent registration runs first; the listeners added below are extra to whatever it
        // sets up.
        super.registerListener(evt);
        // 取数项目字段注册F7处理器
        BasedataEdit matchFetchItem = this.getView().getControl("matchfetchitem");
        // The four F7 fields route through this form's beforeF7Select, where filters are added to
        // the list that is about to open.
        matchFetchItem.addBeforeF7SelectListener(this);
        BasedataEdit startDateFetchItem = this.getView().getControl("startitem");
        startDateFetchItem.addBeforeF7SelectListener(this);
        BasedataEdit endDateFetchItem = this.getView().getControl("enditem");
        endDateFetchItem.addBeforeF7SelectListener(this);
        BasedataEdit calScene = this.getView().getControl("calscene");
        calScene.addBeforeF7SelectListener(this);
        // Click listeners are needed for click() to receive these keys; matchcalitem and strategy
        // are handled there by opening custom forms instead of a standard F7.
        String[] fieldArr = {ITEMTYPE, FIELD_MATCHCALITEM, "startitem", "enditem", "matchfieldname", MATCH_FETCH_ITEM,
                "datematchmethod", "datematch", "scenelimit", "preperiodcount", "strategy"};
        this.addClickListeners(fieldArr);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Parent checks run before the operation-specific ones below, and any cancel they set is
        // kept because the code here only ever sets cancel to true.
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case "save":
                // 如果已经校验过，则此处不再校验
                if (!formOperate.getOption().tryGetVariableValue("save", new RefObject<>())) {
                    // 前序期间个数值校验
                    boolean flag = this.checkPrePeriodCount();
                    // Both checks always run even when the first fails, so the user can see both
                    // messages from one save attempt.
                    if (!flag) {
                        args.setCancel(true);
                    }
                    // 取数项目配置校验
                    boolean check = checkFetchItemConfig();
                    if (!check) {
                        args.setCancel(true);
                    }
                } else if (!this.checkPrePeriodCount()) {
                    args.setCancel(true);
                }
                break;
            case "enable":
                // 启用操作，检查单据是否有修改
                boolean dataChanged = this.getModel().getDataChanged();
                if (dataChanged) {
                    getView().showTipNotification(
                            ResManager.loadKDString("请先保存单据。", "CalResultFetchConfigEdit_13", "swc-hsbs-formplugin"));
                    args.setCancel(true);
                }
                break;
            case "delete":
                // The option is set before the operation runs, which is why it belongs here and
                // not in afterDoOperation.
                formOperate.getOption().setVariableValue("ignorerefentityids", "hsbs_fetchconfigitem");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        if (SWCStringUtils.equals("enable", key) || SWCStringUtils.equals("disable", key)) {
            // After enabling or disabling, the number, area type and country fields are greyed out
            // again according to the new enable value.
            checkEnable();
        } else if (SWCStringUtils.equals("addmatchentry", key)) {
            // 新增一行明细数据，字段禁用
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("calitemmatchentry");
            // The newly added row is assumed to be the last one; for 3 rows it gets index 2. Its
            // dependent fields stay disabled until a calculation item is chosen, as
            // propertyChanged then enables them.
            int rowIndex = entryEntity.size() - 1;
            this.getView().setEnable(Boolean.FALSE, rowIndex, new String[]{ITEMDATATYPE, MATCH_FETCH_ITEM, HANDLESTRATEGY});
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // The property name decides which filter builder runs. Each builder adds to the list's own
        // QFilter collection, so its conditions apply to the list that is about to be shown.
        String fieldKey = event.getProperty().getName();
        ListShowParameter param = (ListShowParameter) event.getFormShowParameter();
        ListFilterParameter listFilterParameter = param.getListFilterParameter();
        List<QFilter> filterList = listFilterParameter.getQFilters();
        if (SWCStringUtils.equals(MATCH_FETCH_ITEM, fieldKey)) {
            assembleMatchFetchItemFilter(event, filterList);
        } else if (SWCStringUtils.equals("startitem", fieldKey) || SWCStringUtils.equals("enditem", fieldKey)) {
            // Start and end items share one builder, so both offer the same set of date fetch
            // items.
            assembleDateFetchItemRangeFilter(event, filterList);
        } else if (SWCStringUtils.equals("calscene", fieldKey)) {
            // 设置适用场景过滤条件
            assembleCalSceneFilter(event, filterList);
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The key is lower-cased before it is compared with the lowercase constants in the switch.
        String key = ((Control) evt.getSource()).getKey().toLowerCase();
        EntryGrid entryGrid = this.getControl("calitemmatchentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        DynamicObjectCollection fieldEntry = getModel().getEntryEntity("calitemmatchentry");
        switch (key) {
            case FIELD_MATCHCALITEM:
                if (selectedRows != null && selectedRows.length > 0) {
                    // Only the first selected row is used; with no selection nothing opens.
                    this.openItemMatchSelectF7(selectedRows[0]);
                }
                break;
            case "strategy":
                // Opens the strategy form prefilled with the row's current handling strategy code;
                // the chosen value returns to closedCallBack under the strategy action id.
                DynamicObject row = fieldEntry.get(selectedRows[0]);
                this.openStrategyForm(row.getString(HANDLESTRATEGY));
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        // The row index is read from the first change only and is used only by the entry-field
        // cases; for header fields it is the header's index.
        int rowIndex = args.getChangeSet()[0].getRowIndex();
        switch (fieldKey) {
            case FIELD_PRE_PERIOD_COUNT:
                this.checkPrePeriodCount();
                break;
            case FIELD_DATE_MATCH_METHOD:
                // false keeps the dirty flag, so a user change to the matching method still counts
                // as an unsaved edit.
                this.checkDateMatchMethod(false);
                break;
            case FIELD_SCENELIMIT:
                this.checkSceneLimit();
                break;
            case ITEMTYPE:
                // 选择项目类型时，如果类型变更，清空其他数据
                this.cleanOtherData(rowIndex, FIELD_MATCHCALITEM, ITEMDATATYPE, MATCH_FETCH_ITEM, HANDLESTRATEGY,
                        FETCHITEMENTRY, SALARYITEMENTRY, SUPPORTITEMENTRY, BIZITEMENTRY, FIELD_STRATEGY);
                break;
            case "areatype":
                // 录入一行明细数据后或者设置场景日期范围后 切换国家/地区类型
                if (this.checkEntryHasData() || this.checkSceneDateRageChanged()) {
                    // 打开确认弹窗
                    this.openAreaTypeChangeConfirm((String) args.getChangeSet()[0].getOldValue());
                } else {
                    // 根据国家/地区类型控制国家字段
                    this.checkAreaType();
                }
                break;
            case "country":
                DynamicObject oldCountry = (DynamicObject) args.getChangeSet()[0].getOldValue();
                // When no country was set before, there is nothing dependent to lose, so no
                // confirmation is shown; with no rows or scene data the new country is also
                // accepted silently.
                if (oldCountry == null) {
                    return;
                }
                if (this.checkEntryHasData() || this.checkSceneDateRageChanged()) {
                    // The old country's id is passed as a string and is turned back into a Long on
                    // cancel in confirmCallBack.
                    this.openCountryChangeConfirm(oldCountry.getString("id"));
                }
                break;
            case FIELD_MATCHCALITEM:
                String newValue = (String) args.getChangeSet()[0].getNewValue();
                // The text is empty when the calculation item is cleared. The dependent fields are
                // then emptied and locked, mirroring the state of a freshly added row.
                if (SWCStringUtils.isEmpty(newValue)) {
                    // 清空明细相关字段
                    this.cleanOtherData(rowIndex, ITEMDATATYPE, MATCH_FETCH_ITEM, HANDLESTRATEGY, FETCHITEMENTRY, SALARYITEMENTRY,
                            SUPPORTITEMENTRY, BIZITEMENTRY, FIELD_STRATEGY);
                    // 项目字段禁用
                    this.getView().setEnable(Boolean.FALSE, rowIndex, new String[]{ITEMDATATYPE, MATCH_FETCH_ITEM, HANDLESTRATEGY});
                } else {
                    this.getView().setEnable(Boolean.TRUE, rowIndex, new String[]{ITEMDATATYPE, MATCH_FETCH_ITEM, HANDLESTRATEGY});
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Close callbacks without an action id are ignored.
        if (SWCStringUtils.isEmpty(actionId)) {
            return;
        }
        if (SWCStringUtils.equals(FIELD_STRATEGY, actionId)) {
            Object backData = closedCallBackEvent.getReturnData();
            // The strategy form is expected to return a map holding the chosen code under "value";
            // closing it without a choice gives null and changes nothing.
            Map<String, String> data = (Map<String, String>) backData;
            if (data == null) {
                return;
            }
            // 获取处理策略值，设置数据处理策略
            String value = data.get("value");
            EntryGrid entryGrid = this.getControl("calitemmatchentry");
            int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
            int index = 0;
            if (selectedRows.length > 0) {
                // Falls back to row 0 when no grid row is selected.
                index = selectedRows[0];
            }
            // Both the readable description and the raw code are stored; beforeBindData recomputes
            // the description from the code on each bind.
            this.getModel().setValue(FIELD_STRATEGY, ResultFetchStrategyEnum.getDesc(value), index);
            this.getModel().setValue(HANDLESTRATEGY, value, index);
            return;
        }
        ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        // An empty selection, for example a cancelled list, leaves the row unchanged.
        if (CollectionUtils.isEmpty(returnData)) {
            return;
        }

        EntryGrid entryGrid = this.getControl("calitemmatchentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        // The action id is the entity number given to the CloseCallBack, so each list maps to the
        // row field it fills. Only the first returned row is used, written into the first selected
        // grid row.
        switch (actionId) {
            case "hsbs_supportitem":
                this.setObjItemSelect(selectedRows[0], returnData.get(0).getPrimaryKeyValue(), SUPPORTITEMENTRY, "hsbs_supportitem");
                break;
            case "hsbs_salaryitem":
                this.setObjItemSelect(selectedRows[0], returnData.get(0).getPrimaryKeyValue(), SALARYITEMENTRY, "hsbs_salaryitem");
                break;
            case "hsbs_bizitem":
                this.setObjItemSelect(selectedRows[0], returnData.get(0).getPrimaryKeyValue(), BIZITEMENTRY, "hsbs_bizitem");
                break;
            case "hsbs_fetchitem":
                this.setObjItemSelect(selectedRows[0], returnData.get(0).getPrimaryKeyValue(), FETCHITEMENTRY, "hsbs_fetchitem");
                break;
            case MATCH_FETCH_ITEM:
                // The match field is filled from hsbs_fetchitem records just like a fetch-item
                // row.
                this.setObjItemSelect(selectedRows[0], returnData.get(0).getPrimaryKeyValue(), MATCH_FETCH_ITEM, "hsbs_fetchitem");
                break;
            case "startitem":
                // Start and end items are header text fields, so setStartEndItem stores their name
                // and unique code instead of a base data reference.
                this.setStartEndItem("startitem", returnData.get(0));
                break;
            case "enditem":
                this.setStartEndItem("enditem", returnData.get(0));
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        String customVaule = messageBoxClosedEvent.getCustomVaule();
        switch (callBackId) {
            case CHANGE_AREA_TYPE:
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    // Here result is always Yes, so cleanConfigData empties the rows and the scene
                    // and date fields; checkAreaType then shows or hides the country field for the
                    // new type.
                    this.cleanConfigData(result, customVaule, CalResultFetchConfigEdit.TYPE_AREA_CHANGE);
                    this.checkAreaType();
                } else {
                    // 取消则回退值
                    String oldSAreaTypeValue = messageBoxClosedEvent.getCustomVaule();
                    // The old value is restored inside beginInit/endInit, so the restore does not
                    // raise propertyChanged and open the confirmation again.
                    getModel().beginInit();
                    getModel().setValue("areatype", oldSAreaTypeValue);
                    getModel().endInit();
                    getView().updateView();
                }
                break;
            case CHANGE_COUNTRY:
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    this.cleanConfigData(result, customVaule, CalResultFetchConfigEdit.TYPE_COUNTRY_CHANGE);
                } else {
                    // 取消则回退值
                    String oldCountryValue = messageBoxClosedEvent.getCustomVaule();
                    getModel().beginInit();
                    // The custom value holds the old country id as text, which is parsed back to a
                    // Long for the base data field.
                    getModel().setValue("country", Long.valueOf(oldCountryValue));
                    getModel().endInit();
                    getView().updateView();
                }
                break;
            case "fetch_too_many_notify":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption operateOption = OperateOption.create();
                    // Marks the re-invoked save so beforeDoOperation skips the fetch-item check
                    // the user has just confirmed.
                    operateOption.setVariableValue("save", "true");
                    this.getView().invokeOperation("save", operateOption);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 设置处理策略字段的显示名称
        this.setFieldEntryData();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // New records start with area type, country and number editable; checkEnable may lock them
        // later for enabled or disabled records.
        getView().setEnable(Boolean.TRUE, new String[]{"areatype", "country", "number"});
        this.checkAreaType();
        this.checkSceneLimit();
        // true resets the dirty flag, because the clearing done while applying the matching method
        // is setup and not a user edit.
        this.checkDateMatchMethod(true);
        this.checkCurrencyType();
    }


    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Order matters: the enable lock is applied first, and checkAreaType then sets only the
        // visibility and mandatory flag of country, not whether it is editable.
        this.checkEnable();
        this.checkAreaType();
        // Only loaded and copied records have rows whose data type decides which row fields are
        // editable; new records start with no rows.
        this.checkEntryDataType();
        this.checkSceneLimit();
        this.checkDateMatchMethod(true);
        this.checkCurrencyType();
    }

    @Override
    public void afterCopyData(EventObject e) {
        super.afterCopyData(e);
        this.checkEnable();
        this.checkAreaType();
        this.checkEntryDataType();
        this.checkSceneLimit();
        this.checkDateMatchMethod(true);
        this.checkCurrencyType();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // Every write made during binding and the after-load steps would otherwise mark the form
        // dirty and make "enable" ask the user to save first.
        this.getModel().setDataChanged(false);
    }

    private void checkCurrencyType() {
        // Reads the salary parameter group; when iscurrencycontrol is missing it counts as false,
        // and the currency column is then hidden.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam("saitemcurrency");
        Boolean isCurrencyControl = (Boolean) paramMap.getOrDefault("iscurrencycontrol", Boolean.FALSE);
        if (!isCurrencyControl) {
            // Only hides; the column keeps its default visibility when currency control is on.
            this.getView().setVisible(Boolean.FALSE, new String[]{"currencytype"});
        }
    }

    private void openStrategyForm(String handlestrategy) {
        EntryGrid entryGrid = this.getControl("calitemmatchentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        DynamicObjectCollection filterEntry = getModel().getEntryEntity("calitemmatchentry");
        // Uses the first selected row, the same row that closedCallBack later writes the strategy
        // into.
        DynamicObject row = filterEntry.get(selectedRows[0]);
        String dataType = row.getString(ITEMDATATYPE);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCaption(ResManager.loadKDString("数据处理策略", "CalResultFetchConfigEdit_15", "swc-hsbs-formplugin"));
        showParameter.setFormId("hsbs_combovalueinput");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The row's display data type is passed so the opened form can tailor its choices,
        // together with the current value to preselect.
        showParameter.setCustomParam("dataType", dataType);
        showParameter.setCustomParam("from", "resultFetchConfig");
        showParameter.setCustomParam("value", handlestrategy);
        // The action id equals FIELD_STRATEGY, which closedCallBack checks before treating the
        // return data as a list selection.
        CloseCallBack closeCallBack = new CloseCallBack(this, FIELD_STRATEGY);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }


    /**
     * 设置适用场景过滤条件
     *
     * @param event
     * @param filterList
     */
    private void assembleCalSceneFilter(BeforeF7SelectEvent event, List<QFilter> filterList) {
        // 查看权限控制
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(getCheckRightAppId("/UHMBBGZQ65X"),
                "hsbs_resultfetchconfig", "47150e89000000ac");
        // A null result or a result with all-org permission adds no org condition, so every
        // organisation's scenes stay selectable.
        if (permOrgs != null && !permOrgs.hasAllOrgPerm()) {
            // 没有所有组织权限
            filterList.add(new QFilter("org.id", "in", permOrgs.getHasPermOrgs()));
        }
        // 设置国家/地区过滤条件
        if (!this.setOnlyCountryFilter(filterList)) {
            event.setCancel(true);
            return;
        }
    }

    /**
     * Unlike setCountryFilter, area type "1" adds no condition at all here, and country type
     * filters on an exact country id without AreaHelper.
     */
    private boolean setOnlyCountryFilter(List<QFilter> filterList) {
        String areaType = (String) this.getModel().getValue("areatype");
        // 按国家过滤，根据国家/地区类型的值设置过滤条件
        if (SWCStringUtils.equals(areaType, CalResultFetchConfigEdit.TYPE_AREA_CHANGE)) {
            // 根据地区查询，不设置过滤条件
            return true;
        }
        // 校验国家/地区值是否存在
        DynamicObject country = (DynamicObject) this.getModel().getValue("country");
        if (country == null) {
            getView().showErrorNotification(ResManager.loadKDString("请先设置国家/地区。", "CalResultFetchConfigEdit_1", "swc-hsbs-formplugin"));
            // false tells the caller to cancel the lookup; the error message has already been
            // shown.
            return false;
        }
        QFilter filter = new QFilter("country", "=", country.getLong("id"));
        filterList.add(filter);
        return true;
    }

    /**
     * 设置日期取数项目过滤条件
     *
     * @param event
     * @param filterList
     */
    private void assembleDateFetchItemRangeFilter(BeforeF7SelectEvent event, List<QFilter> filterList) {
        // 校验地区和国家，进行对应的过滤,有错误则取消事件
        if (!this.setCountryFilter(filterList)) {
            event.setCancel(true);
            return;
        }
        // 取数项目数据类型为日期，计算匹配类型
        Set<Long> dateTypeIds = CalDataTypeEnum.DATE.getMatchTypeIdSet();
        filterList.add(new QFilter("datatype", "in", dateTypeIds));
        // 取数项目过滤条件：已启用,且使用过的只查询使用过的配置
        List<String> relatedCode = FetchConfigHelper.selectRelatedFetchItem("1");
        if (CollectionUtils.isEmpty(relatedCode)) {
            // 无关联时，无匹配数据
            filterList.add(new QFilter("enable", "=", "-2"));
        } else {
            // 根据配置编码过滤
            filterList.add(new QFilter("enable", "=", "1"));
            filterList.add(new QFilter("uniquecode", "in", relatedCode));
        }
    }

    /**
     * 取数项目配置校验
     *
     * @return
     */
    private boolean checkFetchItemConfig() {
        IFormView view = this.getView();
        DynamicObjectCollection calItemMatchEntry = this.getModel().getEntryEntity("calitemmatchentry");
        // A configuration with no mapping rows is refused outright.
        if (CollectionUtils.isEmpty(calItemMatchEntry)) {
            view.showErrorNotification(
                    ResManager.loadKDString("请填写“计算项目映射取数项目”。", "CalResultFetchConfigEdit_4", "swc-hsbs-formplugin"));
            return false;
        }
        for (DynamicObject singleEntry : calItemMatchEntry) {
            // Only fetch-item rows (type "4") can form dependency chains, so other rows are not
            // checked.
            if (SWCStringUtils.equals("4", singleEntry.getString(ITEMTYPE))) {
                // 列表用数组存多层id
                List<Long> fetchItemIdList = new ArrayList<>(10);
                // The list starts with the row's own fetch item id; it is the start of the chain
                // handed to checkFetchItemCycle together with that same id.
                fetchItemIdList.add(singleEntry.getLong(FETCHITEMENTRY + ".id"));
                FetchItemCheckResultVo result = FetchConfigHelper.checkFetchItemCycle(
                        singleEntry.getLong(FETCHITEMENTRY + ".id"),
                        fetchItemIdList);
                // A result of "2" asks the user to confirm; any other result lets the row pass.
                // Checking stops at the first row that needs confirmation.
                if (SWCStringUtils.equals("2", result.getResult())) {
                    view.showConfirm(
                            ResManager.loadKDString("取数项目依赖层次将超过5层，可能增大计算框架复杂度以及计算性能损耗，确认继续？",
                                    "CalResultFetchConfigEdit_9", "swc-hsbs-formplugin"),
                            MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                            new ConfirmCallBackListener("fetch_too_many_notify", this));
                    // 等待确认后再保存
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Wraps each entry in 【 】 brackets: ["A", "B"] becomes "【A】【B】", while a null or empty list
     * gives "".
     */
    private String assembleFetchItemStr(List<String> fetchItemList) {
        StringBuilder sb = new StringBuilder();
        if (!CollectionUtils.isEmpty(fetchItemList)) {
            fetchItemList.stream().forEach(item -> sb.append(LEFT_MID_BRACKET).append(item)
                    .append(RIGHT_MID_BRACKET));
        }
        return sb.toString();
    }

    /**
     * 设置校验取数项目过滤条件
     *
     * @param event
     * @param filterList
     */
    private void assembleMatchFetchItemFilter(BeforeF7SelectEvent event, List<QFilter> filterList) {
        // 校验地区和国家，进行对应的过滤。当存在错误时，处理事件为取消
        if (!this.setCountryFilter(filterList)) {
            event.setCancel(true);
            return;
        }
        // 获取对应的数据类型，并设置对应的过滤条件
        String dataType = assembleFetchItemDataType();
        // Id 1030 is always allowed; a date row also allows 1050, and a number or amount row also
        // allows 1010. A date row therefore gets {1030, 1050}, and a text row only {1030}.
        Set<Long> dateTypeIds = Sets.newHashSetWithExpectedSize(2);
        dateTypeIds.add(1030L);
        if (StringUtils.equals(CalDataTypeEnum.DATE.getCode(), dataType)) {
            dateTypeIds.add(1050L);
        } else if (StringUtils.equals(ConditionFieldTypeEnum.TYPE_NUM.getCode(), dataType) ||
                StringUtils.equals(ConditionFieldTypeEnum.TYPE_AMOUNT.getCode(), dataType)) {
            dateTypeIds.add(1010L);
        }
        filterList.add(new QFilter("datatype", "in", dateTypeIds));
        // 如果有其他匹配取数项目配置的取数项目时，应当过滤掉
        List<Long> itemIdList = FetchConfigHelper.getRelatedFetchItemId();
        if (!CollectionUtils.isEmpty(itemIdList)) {
            filterList.add(new QFilter("id", "not in", itemIdList));
        }
        // 如果本次配置已选取数项目时，也应该过滤掉
        List<Long> selectedItemId = assembleSelectedFetchItemId();
        if (!CollectionUtils.isEmpty(selectedItemId)) {
            filterList.add(new QFilter("id", "not in", selectedItemId));
        }
    }

    /**
     * Collects the matching fetch item id of every row, in row order; an empty or missing grid
     * gives an empty list, which the caller treats as no exclusion.
     */
    private List<Long> assembleSelectedFetchItemId() {
        List<Long> itemIdList = new ArrayList<>(10);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("calitemmatchentry");
        if (entryEntity != null && entryEntity.size() != 0) {
            for (DynamicObject obj : entryEntity) {
                itemIdList.add(obj.getLong(CalResultFetchConfigEdit.MATCH_FETCH_ITEM + ".id"));
            }
            return itemIdList;
        }
        return itemIdList;
    }

    private Boolean checkSceneDateRageChanged() {
        // 校验计算场景信息是否有修改
        IDataModel model = this.getModel();
        DynamicObjectCollection value = (DynamicObjectCollection) model.getValue(FIELD_CALSCENE);
        // Any selected scene or a set start or end item counts as data that a change of area type
        // or country would invalidate.
        if (value != null && value.size() > 0 || model.getValue("startitem") != null || model.getValue("enditem") != null) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 前序期间个数值校验
     *
     * @return
     */
    private boolean checkPrePeriodCount() {
        String dateMatchMethod = (String) this.getModel().getValue(FIELD_DATE_MATCH_METHOD);
        // Only the previous-periods mode ("1") constrains the count: 0 or 13 fails with a tip, 5
        // passes. In other modes it always passes.
        if ("1".equals(dateMatchMethod)) {
            // Read from the data entity as an int, so an empty value becomes 0 and fails the
            // check.
            int prePeriodCount = this.getModel().getDataEntity().getInt(FIELD_PRE_PERIOD_COUNT);
            if (prePeriodCount < 1 || prePeriodCount > 12) {
                this.getView().showTipNotification(ResManager.loadKDString("前序期间个数只能是1-12。", "CalResultFetchConfigEdit_14", "swc-hsbs-formplugin"));
                return false;
            }
        }
        return true;
    }

    /**
     * 时间匹配条件字段级联联动处理逻辑
     *
     * @param flag
     */
    private void checkDateMatchMethod(boolean flag) {
        // Mode "1" uses a count of previous periods, while any other mode uses a date match with
        // start and end fetch items; the two field groups are exclusive.
        String dateMatchMethod = (String) this.getModel().getValue(FIELD_DATE_MATCH_METHOD);
        FieldEdit prePeriodCount = this.getControl(FIELD_PRE_PERIOD_COUNT);
        FieldEdit dateMatch = this.getControl(FIELD_DATE_MATCH);
        FieldEdit startItem = this.getControl("startitem");
        FieldEdit endItem = this.getControl("enditem");
        if ("1".equals(dateMatchMethod)) {
            // 显示前序期间个数，其他字段需要隐藏
            this.getView().setVisible(Boolean.TRUE, new String[]{FIELD_PRE_PERIOD_COUNT});
            this.getView().setVisible(Boolean.FALSE, new String[]{FIELD_DATE_MATCH, "startitem", "enditem"});
            // 必录项控制
            prePeriodCount.setMustInput(true);
            this.batchSetFieldMustInput(false, dateMatch, startItem, endItem);
            // 清除非本模式下字段的值
            this.cleanFieldData(FIELD_DATE_MATCH, "startitem", "startitemcode", "enditem", "enditemcode");
        } else {
            // 显示计算日期匹配，其他字段需要隐藏
            this.getView().setVisible(Boolean.FALSE, new String[]{FIELD_PRE_PERIOD_COUNT});
            this.getView().setVisible(Boolean.TRUE, new String[]{FIELD_DATE_MATCH, "startitem", "enditem"});
            // 必录项控制
            prePeriodCount.setMustInput(false);
            this.batchSetFieldMustInput(true, dateMatch, startItem, endItem);
            // 清除非当前模式字段的值
            this.cleanFieldData(FIELD_PRE_PERIOD_COUNT);
        }
        // Callers pass true during load, create and copy, where the clearing above should not make
        // the form dirty.
        if (flag) {
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * 计算场景字段处理联动
     */
    private void checkSceneLimit() {
        // 适用场景处理逻辑，仅对场景做控制：选择场景，则必录，否则不显示
        String sceneLimit = (String) this.getModel().getValue(FIELD_SCENELIMIT);
        FieldEdit calSceneField = this.getControl(FIELD_CALSCENE);
        // Scene limit "2" means scenes must be chosen; any other value removes any chosen scenes
        // silently and hides the field.
        if ("2".equals(sceneLimit)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{FIELD_CALSCENE});
            calSceneField.setMustInput(true);
        } else {
            DynamicObjectCollection calScene = (DynamicObjectCollection) this.getModel().getValue(FIELD_CALSCENE);
            if (calScene != null) {
                // Cleared under beginInit/endInit so no change event fires, then refreshed
                // explicitly because the silent write is not shown otherwise.
                getModel().beginInit();
                getModel().setValue(FIELD_CALSCENE, null);
                getModel().endInit();
                getView().updateView(FIELD_CALSCENE);
            }
            this.getView().setVisible(Boolean.FALSE, new String[]{FIELD_CALSCENE});
            calSceneField.setMustInput(false);
        }
    }

    /**
     * 判断是否已录入明细数据
     *
     * @return
     */
    private Boolean checkEntryHasData() {
        // Any row counts, even one with no item chosen yet.
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("calitemmatchentry");
        if (entryEntity != null && entryEntity.size() != 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * 项目类型变更后，清空相关数据
     *
     * @param field
     */
    private void cleanOtherData(int rowIndex, String... field) {
        // Each field is nulled silently and redrawn on its own, so clearing one field never
        // triggers the handlers of the others.
        for (String single : field) {
            this.getModel().beginInit();
            this.getModel().setValue(single, null, rowIndex);
            this.getModel().endInit();
            this.getView().updateView(single, rowIndex);
        }
    }

    /**
     * Header-level counterpart of cleanOtherData: values are set to null without change events and
     * each field is redrawn.
     */
    private void cleanFieldData(String... field) {
        for (String single : field) {
            this.getModel().beginInit();
            this.getModel().setValue(single, null);
            this.getModel().endInit();
            this.getView().updateView(single);
        }
    }

    /**
     * Despite the parameter name, the flag sets the mandatory state of each field, not its
     * visibility.
     */
    private void batchSetFieldMustInput(boolean visible, FieldEdit... fieldEdits) {
        for (FieldEdit field : fieldEdits) {
            field.setMustInput(visible);
        }
    }

    private String assembleFetchItemDataType() {
        EntryGrid entryGrid = this.getControl("calitemmatchentry");
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        DynamicObjectCollection filterEntry = getModel().getEntryEntity("calitemmatchentry");
        // Assumes a selected row; the value is the row's display data type as set by
        // setObjItemSelect.
        DynamicObject row = filterEntry.get(selectedRows[0]);
        return row.getString(ITEMDATATYPE);
    }

    /**
     * 计算元素F7点击事件
     *
     * @param rowIndex
     */
    private void openItemMatchSelectF7(int rowIndex) {
        DynamicObjectCollection fieldEntry = this.getModel().getEntryEntity("calitemmatchentry");
        DynamicObject row = fieldEntry.get(rowIndex);
        String itemType = row.getString(ITEMTYPE);
        // Without an item type it is unknown which entity to list, so the user is told to choose
        // the type first.
        if (SWCStringUtils.isEmpty(itemType)) {
            getView().showErrorNotification(
                    ResManager.loadKDString("请选择项目类型，再选择计算元素。", "CalResultFetchConfigEdit_0", "swc-hsbs-formplugin"));
            return;
        }
        // 获取已存在明细中对应的项目Map（key：项目类型；value：项目唯一编码集合）
        Map<String, Set<String>> existItemCodeMap = this.assembleExistFieldItemMap(fieldEntry, rowIndex);
        Set<String> existItemCodeSet = existItemCodeMap.get(itemType);
        if (existItemCodeSet == null) {
            // A type not present in other rows gets an empty set, so nothing is excluded.
            existItemCodeSet = new HashSet<>(0);
        }
        // Unknown type codes open nothing.
        switch (itemType) {
            case "1":
                this.openSourceFieldF7("hsbs_salaryitem", existItemCodeSet);
                break;
            case "2":
                this.openSourceFieldF7("hsbs_supportitem", existItemCodeSet);
                break;
            case "3":
                this.openSourceFieldF7("hsbs_bizitem", existItemCodeSet);
                break;
            case "4":
                this.openSourceFieldF7("hsbs_fetchitem", existItemCodeSet);
                break;
            default:
                break;
        }
    }

    /**
     * 获取除当前行外，各项目类型已选项目的唯一编码
     *
     * @param fieldEntry
     * @param rowIndex
     * @return
     */
    private Map<String, Set<String>> assembleExistFieldItemMap(DynamicObjectCollection fieldEntry, int rowIndex) {
        // Map from item type code to the unique codes used by other rows. For example, with row 0
        // of type "1" holding item X, row 1 of type "1" holding no item, and row 2 being the
        // current row, the result is {"1": {X}}.
        Map<String, Set<String>> itemMap = new HashMap<>(16);
        Map<String, String> itemTypeFieldMap = new HashMap<>(4);
        // 枚举值与字段关系
        itemTypeFieldMap.put("1", SALARYITEMENTRY);
        itemTypeFieldMap.put("2", SUPPORTITEMENTRY);
        itemTypeFieldMap.put("3", BIZITEMENTRY);
        itemTypeFieldMap.put("4", FETCHITEMENTRY);
        // 获取当前已选数据中不为当前行的数据
        for (int i = 0; i < fieldEntry.size(); i++) {
            // The current row is skipped so that, on reopening, its own selection is still
            // offered.
            if (i != rowIndex) {
                DynamicObject itemObj = fieldEntry.get(i);
                String itemType = itemObj.getString(ITEMTYPE);
                if (SWCStringUtils.isEmpty(itemType)) {
                    continue;
                }
                // The set is created for a row's type even when that row has no item, which leaves
                // an empty set for that type.
                Set<String> itemList = itemMap.computeIfAbsent(itemType, single -> new HashSet<>(16));
                DynamicObject targetObj = itemObj.getDynamicObject(itemTypeFieldMap.get(itemType));
                if (targetObj != null) {
                    itemList.add(targetObj.getString("uniquecode"));
                }
            }
        }
        return itemMap;
    }

    /**
     * 源字段F7点击事件
     *
     * @param entity
     * @param existCodes
     */
    private void openSourceFieldF7(String entity, Set<String> existCodes) {
        List<QFilter> filterList = new ArrayList<>(1);
        // 校验地区和国家，进行对应的过滤。当存在错误时，不打开列表
        if (!this.setCountryFilter(filterList)) {
            return;
        }
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(entity, false);
        showParameter.setFormId("bos_listf7");
        showParameter.setBillFormId(entity);
        ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
        List<QFilter> qFilters = listFilterParameter.getQFilters();
        if (SWCStringUtils.equals(entity, "hsbs_fetchitem")) {
            // 取数项目取全部类型的过滤条件
            List<String> itemCodeList = FetchConfigHelper.selectRelatedFetchItem(null);
            if (CollectionUtils.isEmpty(itemCodeList)) {
                // 无关联时，无匹配数据
                qFilters.add(new QFilter("enable", "=", "-2"));
            } else {
                // 根据配置编码过滤 剔除存在的编码
                itemCodeList.removeAll(existCodes);
                // 过滤条件添加
                qFilters.add(new QFilter("uniquecode", "in", itemCodeList));
            }
        } else {
            // 其他排除的类型在编号基础上过滤
            qFilters.add(new QFilter("uniquecode", "not in", existCodes));
        }
        // 过滤条件添加
        qFilters.addAll(filterList);
        qFilters.add(new QFilter("enable", "=", "1"));
        qFilters.add(new QFilter("status", "=", "C"));
        // The entity number doubles as the action id, which closedCallBack uses to decide which
        // row field receives the selection.
        CloseCallBack closeCallBack = new CloseCallBack(this, entity);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 设置国家过滤条件
     *
     * @param filterList
     */
    private boolean setCountryFilter(List<QFilter> filterList) {
        String areaType = (String) this.getModel().getValue("areatype");
        // Area type "1" filters candidates on the same area type value, while country type
        // delegates to AreaHelper with the country id and area type.
        if (SWCStringUtils.equals(areaType, CalResultFetchConfigEdit.TYPE_AREA_CHANGE)) {
            // 根据地区过滤，设置地区过滤信息
            filterList.add(new QFilter("areatype", "=", areaType));
        } else {
            // 根据国家过滤，根据国家/地区类型的值设置过滤条件
            DynamicObject country = (DynamicObject) this.getModel().getValue("country");
            if (country == null) {
                getView().showErrorNotification(ResManager.loadKDString("请先设置国家/地区。", "CalResultFetchConfigEdit_1", "swc-hsbs-formplugin"));
                return false;
            }
            QFilter qFilter = AreaHelper.addAreaFilter(country.getLong("id"), areaType);
            filterList.add(qFilter);
        }
        return true;
    }

    /**
     * 设置起始、结束日期取数项目
     *
     * @param itemKey
     * @param selectedRow
     */
    private void setStartEndItem(String itemKey, ListSelectedRow selectedRow) {
        // Writes are silent, so storing the name and code does not raise propertyChanged for these
        // fields.
        this.getModel().beginInit();
        String name = selectedRow.getName();
        Long pkid = (Long) selectedRow.getPrimaryKeyValue();
        // The fetch item record is loaded again because the list row supplies only name and key,
        // not the unique code.
        DynamicObject dyObject = FetchConfigHelper.selectDyObjByType(pkid, "hsbs_fetchitem");
        String code = dyObject.getString("uniquecode");
        if (SWCStringUtils.equals("startitem", itemKey)) {
            this.getModel().setValue("startitem", name);
            this.getModel().setValue("startitemcode", code);
            this.getModel().endInit();
            this.updateView("startitem", "startitemcode");
        }
        if (SWCStringUtils.equals("enditem", itemKey)) {
            this.getModel().setValue("enditem", name);
            this.getModel().setValue("enditemcode", code);
            this.getModel().endInit();
            this.updateView("enditem", "enditemcode");
        }
    }

    /**
     * 设置ObjItem字段的值
     *
     * @param selectIndex
     * @param primaryKeyValue
     * @param entry
     * @param entity
     */
    private void setObjItemSelect(int selectIndex, Object primaryKeyValue, String entry, String entity) {
        // Every write below is silent, so the matchcalitem propertyChanged branch does not run;
        // checkEmptyEntry and the full view refresh take its place.
        this.getModel().beginInit();
        this.getModel().setValue(entry, primaryKeyValue, selectIndex);
        // The calculation item's name is copied into the row's text field, which makes the row
        // count as filled for checkEmptyEntry.
        this.getModel().setValue(FIELD_MATCHCALITEM, ((DynamicObject) this.getModel().getValue(entry, selectIndex)).getString("name"), selectIndex);
        DynamicObject obj = FetchConfigHelper.selectDyObjByType((Long) primaryKeyValue, entity);
        String dataType = obj.getString("datatype.storagetype");
        // 设置计算元素类型字段的值
        String dateTypeShow = FetchConfigHelper.assembleDataTypeShow(dataType);
        this.getModel().setValue(ITEMDATATYPE, dateTypeShow, selectIndex);
        // 工资项目数据类型为金额时，币种才可编辑
        if (SWCStringUtils.equals(CalResultFetchConfigEdit.DATA_TYPE_AMOUNT, dataType) &&
                SWCStringUtils.equals(entry, CalResultFetchConfigEdit.SALARYITEMENTRY)) {
            this.getView().setEnable(Boolean.TRUE, selectIndex, "currencytype");
        } else {
            this.getView().setEnable(Boolean.FALSE, selectIndex, "currencytype");
            this.getModel().setValue("currencytype", null, selectIndex);
        }
        // Handling strategy applies only to number and amount items; for other types both the code
        // and its description are cleared.
        if (SWCStringUtils.equals(CalResultFetchConfigEdit.DATA_TYPE_NUM, dataType) || SWCStringUtils.equals(CalResultFetchConfigEdit.DATA_TYPE_AMOUNT, dataType)) {
            // 数据类型为数值/金额时 处理策略可编辑
            this.getView().setEnable(Boolean.TRUE, selectIndex, HANDLESTRATEGY);
        } else {
            this.getView().setEnable(Boolean.FALSE, selectIndex, HANDLESTRATEGY);
            this.getModel().setValue(HANDLESTRATEGY, null, selectIndex);
            this.getModel().setValue(FIELD_STRATEGY, null, selectIndex);
        }
        // 数据类型不一致时清空匹配取数项目
        DynamicObject matchFetchItem = (DynamicObject) this.getModel().getValue("matchfetchitem", selectIndex);
        // An existing match is reloaded to compare storage types. With types "amount" and "date",
        // for example, the match is cleared, so a row never keeps a match of a different type.
        if (null != matchFetchItem) {
            DynamicObject fetchItem = FetchConfigHelper.selectDyObjByType(matchFetchItem.getLong("id"),
                    "hsbs_fetchitem");
            String matchDataType = fetchItem.getString("datatype.storagetype");
            if (!SWCStringUtils.equals(dataType, matchDataType)) {
                this.cleanOtherData(selectIndex, "matchfetchitem");
            }
        }
        this.getModel().endInit();
        // Runs after endInit, so every row's locks are recalculated from the values just written.
        this.checkEmptyEntry();
        this.getView().updateView();
    }

    /**
     * 空行字段置灰
     */
    private void checkEmptyEntry() {
        DynamicObjectCollection fieldEntry = this.getModel().getEntryEntity("calitemmatchentry");
        for (int i = 0; i < fieldEntry.size(); i++) {
            DynamicObject obj = fieldEntry.get(i);
            // A row without a calculation item name keeps the match and strategy fields locked;
            // rows with a name are left as they are.
            String itemName = obj.getString(FIELD_MATCHCALITEM);
            String itemType = obj.getString(ITEMTYPE);
            String dataType = obj.getString(ITEMDATATYPE);
            if (SWCStringUtils.isEmpty(itemName)) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{MATCH_FETCH_ITEM, HANDLESTRATEGY});
            }
            // The same currency rule as setObjItemSelect, applied to every row but read from the
            // display data type rather than the storage type.
            if (SWCStringUtils.equals(itemType, "1") &&
                    SWCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_AMOUNT.getCode())) {
                this.getView().setEnable(Boolean.TRUE, i, "currencytype");
            } else {
                this.getView().setEnable(Boolean.FALSE, i, "currencytype");
            }
        }
    }

    /**
     * 更新view字段
     *
     * @param fields
     */
    private void updateView(String... fields) {
        // Refreshes each named field on its own.
        for (String field : fields) {
            this.getView().updateView(field);
        }
    }

    /**
     * 国家/地区类型切换确认弹窗
     */
    private void openAreaTypeChangeConfirm(String oldValue) {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CalResultFetchConfigEdit.CHANGE_AREA_TYPE, this);
        // 选择确认
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // 获取提示语
        String msg = ResManager.loadKDString("更改国家/地区类型，关联信息内容将被清空，确认更改？", "CalResultFetchConfigEdit_2",
                "swc-hsbs-formplugin");
        // 创建对话框
        this.getView().showConfirm(msg, null, options, ConfirmTypes.Default, confirmCallBacks, null, oldValue);
    }


    /**
     * 根据明细数据类型设置字段可编辑状态
     */
    private void checkEntryDataType() {
        EntryGrid entryGrid = this.getControl("calitemmatchentry");
        // Rows are read from the grid's entry data, so the index i matches the grid row whose
        // editability is set.
        DynamicObject[] dataEntitys = entryGrid.getEntryData().getDataEntitys();
        this.getModel().beginInit();
        for (int i = 0; i < dataEntitys.length; i++) {
            // Date and string rows lock the strategy field; for other types the field keeps its
            // current state.
            String dataType = dataEntitys[i].getString(ITEMDATATYPE);
            // 日期类型、文本类型的处理策略控制不可编辑
            if (SWCStringUtils.equals(CalDataTypeEnum.DATE.getCode(), dataType) ||
                    SWCStringUtils.equals(CalDataTypeEnum.STRING.getCode(), dataType)) {
                this.getView().setEnable(Boolean.FALSE, i, HANDLESTRATEGY);
            }
            String itemType = dataEntitys[i].getString(ITEMTYPE);
            // 工资项目数据类型为金额时，币种才可编辑
            if (SWCStringUtils.equals(itemType, "1") &&
                    SWCStringUtils.equals(dataType, ConditionFieldTypeEnum.TYPE_AMOUNT.getCode())) {
                this.getView().setEnable(Boolean.TRUE, i, "currencytype");
            } else {
                this.getView().setEnable(Boolean.FALSE, i, "currencytype");
            }
        }
        this.getModel().endInit();
        this.getView().updateView("calitemmatchentry");
    }

    /**
     * 判断启用状态，已启用或已禁用则编号，国家/地区等禁用
     */
    private void checkEnable() {
        String enable = (String) this.getModel().getValue("enable");
        // 编号置灰
        if (SWCStringUtils.equals("1", enable) || SWCStringUtils.equals("0", enable)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"number"});
        }
        // 地区、国家置灰
        if (SWCStringUtils.equals("1", enable) || SWCStringUtils.equals("0", enable)) {
            this.getView().setEnable(Boolean.FALSE, new String[]{"areatype", "country"});
        }
    }

    /**
     * 设置数据处理策略
     */
    private void setFieldEntryData() {
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("calitemmatchentry");
        this.getModel().beginInit();
        // The strategy description is not taken as saved; it is rebuilt from each row's handling
        // strategy code on every bind.
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject dynamicObject = entryEntity.get(index);
            String dataType = dynamicObject.getString(HANDLESTRATEGY);
            String dataTypeName = ResultFetchStrategyEnum.getDesc(dataType);
            this.getModel().setValue(FIELD_STRATEGY, dataTypeName, index);
        }
        this.getModel().endInit();
    }

    private void cleanConfigData(MessageBoxResult result, String customVaule, String type) {
        // On Yes, all rows, scenes and date items are dropped, since they were chosen under the
        // old area or country. Any other result restores the old value, parsing it as a Long id
        // for a country change.
        if (MessageBoxResult.Yes.equals(result)) {
            // 确认：清空关联信息
            this.getModel().deleteEntryData("calitemmatchentry");
            this.cleanFieldData(FIELD_CALSCENE, "startitem", "startitemcode", "enditem", "enditemcode");
            this.checkAreaType();
        } else {
            getModel().beginInit();
            // 取消：回退原值
            if (SWCStringUtils.equals(CalResultFetchConfigEdit.TYPE_AREA_CHANGE, type)) {
                this.getModel().setValue("areatype", customVaule);
            }
            if (SWCStringUtils.equals(CalResultFetchConfigEdit.TYPE_COUNTRY_CHANGE, type)) {
                this.getModel().setValue("country", Long.valueOf(customVaule));
            }
            getModel().endInit();
            getView().updateView();
        }
    }

    private void checkAreaType() {
        String areaType = (String) this.getModel().getValue("areatype");
        FieldEdit contryField = this.getControl("country");
        // 国家 枚举值：2
        if (CalResultFetchConfigEdit.TYPE_COUNTRY_CHANGE.equals(areaType)) {
            // 国家字段显示并控制为必录项
            this.getView().setVisible(Boolean.TRUE, "country");
            contryField.setMustInput(true);
        } else {
            // 清空国家字段的值
            DynamicObject country = (DynamicObject) this.getModel().getValue("country");
            if (country != null) {
                // The country is cleared without raising propertyChanged, so removing it never
                // opens the country-change confirmation.
                getModel().beginInit();
                this.getModel().setValue("country", null);
                this.getModel().endInit();
                this.getView().updateView();
            }
            this.getView().setVisible(Boolean.FALSE, "country");
            contryField.setMustInput(false);
        }
    }

    /**
     * 国家/地区切换确认弹窗
     */
    private void openCountryChangeConfirm(String oldValue) {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CalResultFetchConfigEdit.CHANGE_COUNTRY, this);
        // 选择确认
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        // 获取提示语
        String msg = ResManager.loadKDString("更改国家/地区,关联信息内容将被清空,确认更改？", "CalResultFetchConfigEdit_3",
                "swc-hsbs-formplugin");
        // 创建对话框
        this.getView().showConfirm(msg, null, options, ConfirmTypes.Default, confirmCallBacks, null, oldValue);
    }
}
