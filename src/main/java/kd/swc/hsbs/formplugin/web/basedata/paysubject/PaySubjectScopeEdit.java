/*
 * Edits a pay-subject applicability scope made of a filter condition over the query entity
 * hsbs_paysubjectpayinfoquery plus four multi-select lists (salaryitem, paymethod, currency,
 * bankpurpose) shown in a collapsible advanced panel. The caller passes the scope in the custom
 * parameter paySubjectScopeMap: beforeBindData loads the four lists and opens or closes the panel,
 * and afterBindData prepares the filter grid and restores the saved condition. The donothing_save
 * operation runs checkData to check and rebuild the same map and return it to the parent. The page
 * cache keys "isShow" (panel state, written by operateCfg and read by checkData) and "isClose"
 * (set once closing needs no confirmation) hold state between events.
 */
package kd.swc.hsbs.formplugin.web.basedata.paysubject;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public final class PaySubjectScopeEdit extends SWCDataBaseEdit {

    /**
     * Boolean toggle field for the advanced panel; propertyChanged reacts to it and operateCfg
     * writes it back.
     */
    private static final String CONFIG = "checkcfg";

    /**
     * Operation keys fired by setEntryFieldEnable and handled in beforeDoOperation, so both toggle
     * directions go through the operation pipeline.
     */
    private static final String OPENCONFIG = "donothing_opencfg"; //展开高级配置

    private static final String CLOSECONFIG= "donothing_closecfg"; //收起高级配置

    private static final String SAVE = "donothing_save";

    /**
     * Callback id that links the unsaved-changes dialog in beforeClosed to confirmCallBack.
     */
    private static final String CONFIRM_SAVE = "confirm_save";

    /**
     * Compare operators allowed for every filter column whose type is not basedata; afterBindData
     * drops any operator whose id is not in this set.
     */
    private static Set<String> compareCommonTypes = ImmutableSetUtil.of(
            CompareTypeEnum.NOTIN.getId(),
            CompareTypeEnum.ISNOTNULL.getId(), CompareTypeEnum.NOTEQUAL.getId(),
            CompareTypeEnum.NOTLIKE.getId(), CompareTypeEnum.GREATER.getId(),
            CompareTypeEnum.LESS.getId(), CompareTypeEnum.BETWEEN.getId(),
            CompareTypeEnum.LIKE.getId(),CompareTypeEnum.LEFTLIKE.getId(),CompareTypeEnum.RIGHTLIKE.getId(),
            CompareTypeEnum.ISNULL.getId(),CompareTypeEnum.GREATEROREQUAL.getId(),
            CompareTypeEnum.LESSOREQUAL.getId(),CompareTypeEnum.EQUAL.getId(),
            CompareTypeEnum.IN.getId()
    );

    /**
     * Basedata columns are limited to IN and NOT IN.
     */
    private static LinkedHashSet<String> compareTypes = new LinkedHashSet<>(
            Arrays.asList(
                    CompareTypeEnum.IN.getId(),CompareTypeEnum.NOTIN.getId()
            ));

    @Override
    public void beforeBindData(EventObject e) {
        // The grid only offers fields that are select-field aliases of the query entity.
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache
                .getDataEntityType("hsbs_paysubjectpayinfoquery");
        filterGrid.setEntityNumber("hsbs_paysubjectpayinfoquery");
        List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
        List<String> fildIds = new ArrayList<>(selectFields.size());
        for (QuerySelectField querySelectField : selectFields) {
            fildIds.add(querySelectField.getAlias());
        }
        filterGrid.setFilterFieldKeys(fildIds);
        // The map must be present and hold List<Long> values under salaryItem, payMethod, currency
        // and bankPurpose, because setScopeData calls toArray on each.
        Map<String, Object> paySubjectScopeMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("paySubjectScopeMap");

        setScopeData(paySubjectScopeMap);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // The back button is visible only in view status.
        if(!OperationStatus.VIEW.equals(status)){
            this.getView().setVisible(Boolean.FALSE, new String[]{"btnback"});
        }
        this.getView().updateView("filtergridap");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
        List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();

        // Rebuilds the grid columns in the order of the query entity's select fields and gives
        // each one its display name as caption.
        QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType("hsbs_paysubjectpayinfoquery");
        List<QuerySelectField> selectFields = queryEntityType.getSelectFields();
        List<String> sortList = selectFields.stream().map(QuerySelectField::getAlias).collect(Collectors.toList());
        // Each recognised column goes into the slot equal to its alias position in sortList; for
        // example, an alias third in the select list lands at index 2. Columns with no matching
        // alias are neither relabelled nor placed.
        Map<String, Object>[] sortFilterColumns = new Map[filterColumns.size()];
        // Collectors.toMap throws IllegalStateException if two select fields share an alias.
        Map<String, String> filedNameLangMap = selectFields.stream()
                .collect(Collectors.toMap(QuerySelectField::getAlias, QuerySelectField::getDisplayName));

        for (Map<String, Object> column : filterColumns) {
            String fieldName = (String)column.get("fieldName");
            String name = filedNameLangMap.get(fieldName);
            if (name != null) {
                column.put("fieldCaption", name);
                int index = sortList.indexOf(fieldName);
                sortFilterColumns[index] = column;
                // Basedata columns keep only IN and NOT IN; other columns keep only the common
                // set.
                if ("basedata".equals(column.get("type"))){
                    column.put("compareTypes",((List<CompareTypeDto>)column.get("compareTypes")).stream().
                            filter((obj) ->compareTypes.contains(obj.getId())).collect(Collectors.toList()));
                } else {
                    column.put("compareTypes",((List<CompareTypeDto>)column.get("compareTypes")).stream().
                            filter((obj) ->compareCommonTypes.contains(obj.getId())).collect(Collectors.toList()));
                }
            }
        }

        filterGrid.setFilterColumns(Arrays.asList(sortFilterColumns));

        Map<String, Object> paySubjectScopeMap = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("paySubjectScopeMap");
        // JSON of a FilterCondition as produced by checkData; an empty string means no condition
        // was saved.
        String filterGridData = (String)paySubjectScopeMap.get("filterGridData");

        if (SWCStringUtils.isNotEmpty(filterGridData)) {
            FilterCondition filterCondition = (FilterCondition) SerializationUtils.fromJsonString(filterGridData,FilterCondition.class);
            filterGrid.SetValue(filterCondition);
        }

        initTips();
        // Binding called setValue several times, so the model is marked unchanged and only user
        // edits count as changes.
        this.getModel().setDataChanged(false);
        this.getView().updateView("filtergridap");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        final FormOperate formOperate = (FormOperate)args.getSource();
        final String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            case OPENCONFIG:
                operateCfg(Boolean.TRUE);
                break;
            case CLOSECONFIG:
                // Collapsing goes through checkCfg, which refuses while any advanced list has
                // entries.
                checkCfg();
                break;
            case SAVE:
                // Filled by checkData; only returned to the parent when checkData passes.
                Map<String, Object> paySubjectScopeMap = new HashMap<>(16);
                if(checkData(paySubjectScopeMap,args)){
                    Map<String, Object> returnData = Maps.newHashMapWithExpectedSize(16);
                    returnData.put("isOk",Boolean.TRUE);
                    returnData.put("paySubjectScopeMap", paySubjectScopeMap);
                    getView().returnDataToParent(returnData);
                    // Lets beforeClosed skip the unsaved-changes prompt after a successful save.
                    getPageCache().put("isClose","1");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only checkcfg is handled, and only the first entry of the change set is read.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        final String fieldKey = args.getProperty().getName();
        final ChangeData changeData = args.getChangeSet()[0];
        switch (fieldKey) {
            case CONFIG:
                setEntryFieldEnable(changeData);
                break;
            default:
                break;
        }
    }

    /**
     * Outside view status, and unless "isClose" is "1", the close is cancelled and a confirm
     * dialog is shown; choosing Yes closes through confirmCallBack.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);

        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String isClose = this.getView().getPageCache().get("isClose");

        if (!SWCStringUtils.equals("1", isClose) && !OperationStatus.VIEW.equals(status)){
            String msg = ResManager.loadKDString("若您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "PaySubjectScopeEdit_BLUE_7", "swc-hsbs-formplugin", new Object[0]);
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "PaySubjectScopeEdit_BLUE_8", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "PaySubjectScopeEdit_BLUE_9", "swc-hsbs-formplugin", new Object[0]));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            ConfirmCallBackListener listener = new ConfirmCallBackListener(CONFIRM_SAVE);
            getView().showConfirm(msg, "", options, ConfirmTypes.Save, listener, btnNameMaps);
            event.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();

        if (CONFIRM_SAVE.equals(callBackId)) {
            MessageBoxResult result =messageBoxClosedEvent.getResult();
            // The flag is set before close() so the second pass through beforeClosed does not
            // prompt again.
            if(result.equals(MessageBoxResult.Yes)) { //不保存
                getView().getPageCache().put("isClose","1");
                getView().close();
            }
        }
    }

    /**
     * Maps the toggle's new value to the open or close operation; a null new value does nothing.
     */
    private void setEntryFieldEnable(final ChangeData changeData) {
        final Object openCfg = changeData.getNewValue();
        if(null != openCfg) {
            if(((Boolean) openCfg).booleanValue()) {
                this.getView().invokeOperation(OPENCONFIG);
            } else {
                this.getView().invokeOperation(CLOSECONFIG);
            }
        }
    }

    private void initTips(){
        // Asks the hrcs service for prompt strings for this form's entity and the advancelab
        // control, passing the current data entity.
        List<String> promptString = (List<String>)SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService",
                "queryPromptForString", new Object[]{this.getModel().getDataEntityType().getName(), "advancelab",
                        this.getModel().getDataEntity()});
        String tipsValue = "";
        // Only the last returned entry is kept; an empty list leaves the label text empty.
        for (String entry:promptString){
            tipsValue=entry;
        }
        Label label = (Label)this.getControl("advancelab");
        label.setText(tipsValue);
    }

    /**
     * Builds a fixed map from six query field paths to localized display names.
     */
    private Map<String,String> getMap(){
        Map<String,String> filedNameLangMap = new HashMap<>(16);
        String name = ResManager.loadKDString("薪资核算组", "PaySubjectScopeEdit_BLUE_0", "swc-hsbs-formplugin", new Object[0]);
        filedNameLangMap.put("payrollgroup.name",name);
        name = ResManager.loadKDString("用工关系类型", "PaySubjectScopeEdit_BLUE_1", "swc-hsbs-formplugin", new Object[0]);
        filedNameLangMap.put("hsas_empentrel.laborreltype.name",name);
        name = ResManager.loadKDString("用工关系状态", "PaySubjectScopeEdit_BLUE_2", "swc-hsbs-formplugin", new Object[0]);
        filedNameLangMap.put("hsas_empentrel.laborrelstatus.name",name);
        name = ResManager.loadKDString("所属公司", "PaySubjectScopeEdit_BLUE_3", "swc-hsbs-formplugin", new Object[0]);
        filedNameLangMap.put("hsas_empposorgrelhr.company.name",name);
        name = ResManager.loadKDString("行政组织", "PaySubjectScopeEdit_BLUE_4", "swc-hsbs-formplugin", new Object[0]);
        filedNameLangMap.put("hsas_empposorgrelhr.adminorg.name",name);
        name = ResManager.loadKDString("管理部门", "PaySubjectScopeEdit_BLUE_6", "swc-hsbs-formplugin", new Object[0]);
        filedNameLangMap.put("adminorg.name",name);
        return filedNameLangMap;
    }

    /**
     * The panel may collapse only when all four advanced lists are empty; otherwise an error is
     * shown and the toggle is set back to TRUE.
     */
    private void checkCfg() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObjectCollection salaryItem = dataEntity.getDynamicObjectCollection("salaryitem"); //实发/附加工资项
        DynamicObjectCollection payMethod = dataEntity.getDynamicObjectCollection("paymethod"); //发放方式
        DynamicObjectCollection currency = dataEntity.getDynamicObjectCollection("currency"); //发放币别
        DynamicObjectCollection bankPurpose = dataEntity.getDynamicObjectCollection("bankpurpose"); //银行发放类型

        boolean isHaveData = !salaryItem.isEmpty() || !payMethod.isEmpty() || !currency.isEmpty() || !bankPurpose.isEmpty();

        if (isHaveData){
            this.getView().showErrorNotification(ResManager.loadKDString("高级配置为空时可收起。", "PaySubjectScopeEdit_BLUE_5", "swc-hsbs-formplugin", new Object[0]));
            this.getModel().setValue(CONFIG, Boolean.TRUE);
        } else {
            operateCfg(Boolean.FALSE);
        }
    }

    /**
     * Shows or hides the advancedconfig panel, records the state as "true" or "false" in the page
     * cache for checkData, and syncs the toggle field.
     */
    private void operateCfg(Boolean isShow) {
        this.getView().setVisible(isShow, new String[]{"advancedconfig"});
        this.getView().getPageCache().put("isShow",isShow.toString());
        this.getModel().setValue("checkcfg",isShow);
    }

    /**
     * Fills paySubjectScopeMap with the same keys setScopeData reads and returns whether saving
     * may go on; on failure it cancels the operation and shows an error.
     */
    private boolean checkData(Map<String,Object> paySubjectScopeMap,BeforeDoOperationEventArgs args){
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("filtergridap");
        FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
        FilterCondition condition = filterGridState.getFilterCondition();

        List<SimpleFilterRow> relFilters = condition.getFilterRow();
        String data = "";
        // With no filter rows, data stays empty and only the advanced lists can make the scope
        // valid.
        if (relFilters != null && relFilters.size() > 0){
            // isCompleteness returns true when brackets do not balance, so true here means reject.
            if (isCompleteness(relFilters)){
                this.getView().showErrorNotification(ResManager.loadKDString("检测到适用人员范围-条件设置括号不完整，将导致参数识别失败，请调整。", "PaySubjectScopeEdit_BLUE_10", "swc-hsbs-formplugin", new Object[0]));
                args.setCancel(true);
                 return false;
            }
            data = SerializationUtils.toJsonString(condition);
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // If "isShow" was never cached, Boolean.valueOf(null) gives false and the advanced lists
        // are ignored in the save check below.
        Boolean isShow = Boolean.valueOf(this.getView().getPageCache().get("isShow"));

        DynamicObjectCollection salaryItem = dataEntity.getDynamicObjectCollection("salaryitem"); // 实发/附加工资项
        DynamicObjectCollection payMethod = dataEntity.getDynamicObjectCollection("paymethod"); // 发放方式
        DynamicObjectCollection currency = dataEntity.getDynamicObjectCollection("currency"); // 发放币别
        DynamicObjectCollection bankPurpose = dataEntity.getDynamicObjectCollection("bankpurpose"); // 银行发放类型

        paySubjectScopeMap.put("filterGridData",data); //过滤条件
        // Each row's fbasedataid_id holds the referenced id, so the map carries plain Long ids
        // that setScopeData can load back.
        paySubjectScopeMap.put("salaryItem",salaryItem.stream().map(item->item.getLong("fbasedataid_id")).collect(Collectors.toList()));
        paySubjectScopeMap.put("payMethod",payMethod.stream().map(dy->dy.getLong("fbasedataid_id")).collect(Collectors.toList()));
        paySubjectScopeMap.put("currency",currency.stream().map(dy->dy.getLong("fbasedataid_id")).collect(Collectors.toList()));
        paySubjectScopeMap.put("bankPurpose",bankPurpose.stream().map(dy->dy.getLong("fbasedataid_id")).collect(Collectors.toList()));

        // A scope needs a filter condition or, with the panel open, at least one advanced item.
        // Example: no filter rows, panel closed, two currencies selected gives isSave false.
        boolean isSave = SWCStringUtils.isNotEmpty(data) || (isShow && (!salaryItem.isEmpty() || !payMethod.isEmpty() || !currency.isEmpty() || !bankPurpose.isEmpty()));

        if (!isSave) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先维护适用范围。", "PaySubjectScopeEdit_BLUE_11", "swc-hsbs-formplugin", new Object[0]));
            args.setCancel(true);
        }
        return isSave;
    }

    /**
     * Loads the four id lists into the multi-select fields and opens the panel exactly when any
     * list is non-empty; a missing key throws on toArray.
     */
    private void setScopeData(Map<String,Object> paySubjectScopeMap){
        List<Long> salaryItem = (List<Long>)paySubjectScopeMap.get("salaryItem");
        List<Long> payMethod = (List<Long>)paySubjectScopeMap.get("payMethod");
        List<Long> currency = (List<Long>)paySubjectScopeMap.get("currency");
        List<Long> bankPurpose = (List<Long>)paySubjectScopeMap.get("bankPurpose");

        this.getModel().setValue("salaryitem",salaryItem.toArray());
        this.getModel().setValue("paymethod",payMethod.toArray());
        this.getModel().setValue("currency",currency.toArray());
        this.getModel().setValue("bankpurpose",bankPurpose.toArray());
        operateCfg((!salaryItem.isEmpty() || !payMethod.isEmpty()
                || !currency.isEmpty() || !bankPurpose.isEmpty()));
    }

    /**
     * Returns true when brackets are unbalanced across the rows. Every left-bracket character is
     * pushed and every right-bracket character pops one; only counts matter, not which characters
     * they are. Example: rows "((" and ")" leave one entry, giving true; "(" and ")" give false.
     * Each row's bracket strings must be non-null.
     */
    public boolean isCompleteness(List<SimpleFilterRow> relFilters) {
        Stack<Character> stack = new Stack<>();
        for (SimpleFilterRow relFilter : relFilters) {
            String s = relFilter.getLeftBracket();
            if (!s.isEmpty()){
                char[] chars = s.toCharArray();
                for(int i = 0; i < chars.length; i++){
                    stack.push(chars[i]);
                }
            }

            s = relFilter.getRightBracket();
            if (!s.isEmpty()){
                char[] chars = s.toCharArray();
                for(char aChar : chars){
                    // A closing bracket with nothing open before it returns true at once, even if
                    // later rows would even out the count.
                    if(stack.isEmpty()){
                        return true;
                    }
                    stack.pop();
                }
            }
        }
        // Any left brackets still open at the end also count as unbalanced.
        return !stack.isEmpty();
    }
}
