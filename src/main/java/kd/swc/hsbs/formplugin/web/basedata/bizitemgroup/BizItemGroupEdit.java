/*
 * Drives a two-step wizard form for editing a business item group. The range tab keeps business
 * items as entry rows, each with limits taken from its item, and the style tab holds the model
 * type and currency fill settings. Items are added through a modal multi-select lookup and return
 * through closedCallBack. Save, submit and audit first cancel themselves and ask for confirmation.
 * The confirm callback then sets a page-cache flag keyed by page id and invokes the operation
 * again, and that second pass goes through. Deleting items asks a remote service which items are
 * already used; used items are disabled, not removed.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitemgroup;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;
import kd.swc.hsbs.BizItemGroupServiceHelper;
import kd.swc.hsbs.service.BizItemGroupService;

/**
 * 业务项目组编辑插件
 */
public final class BizItemGroupEdit extends SWCDataBaseEdit implements TabSelectListener, BeforeF7SelectListener {
    private static final Log logger = LogFactory.getLog(BizItemGroupEdit.class);
    /**
     * Tab keys of the two wizard pages. beforeBindData always opens RANGE_SETTING_AP, and
     * tabSelected compares the selected key with these to decide which step buttons show.
     */
    private static final String RANGE_SETTING_AP = "rangesettingap";
    private static final String STYLE_SETTING_AP = "stylesettingap";
    private static final String AP_WIZARD ="wizardap";
    /**
     * Callback ids given to ConfirmCallBackListener. confirmCallBack routes each closed dialog by
     * comparing its id with these constants, so any new confirmation needs its own id and its own
     * branch there.
     */
    private static final String AUDIT_CAL_BACK = "auditCalBack";
    private static final String NEXTPAGE_CAL_BACK = "nextPageCalBack";
    private static final String SUBMIT_CAL_BACK = "submitCalBack";
    private static final String SAVE_CAL_BACK = "saveCalBack";
    /**
     * Field key of the import and view style setting. setVeritcalBtnEnable may force it to "1" and
     * lock it, and recoverStyleSetting reloads it from the stored group.
     */
    private static final String MODEL_TYPE = "modeltype";
    /**
     * Toolbar item keys compared in itemClick. Clicks reach that method only through the listener
     * registered on advcontoolbarap in registerListener.
     */
    private static final String BUTTON_DELETEBIZITEM = "delete";
    private static final String DELETEBIZITEM_CAL_BACK = "deletebizitemcalback";
    private static final String BUTTON_ENABLEBIZITEM = "bizitemenable";
    private static final String BUTTON_DISABLEBIZITEM = "bizitemdisable";
    /**期间类型AP*/
    private static final String CALPERIODTYPE_AP = "calperiodtype";
    /**使用状态TPL*/
    private static final String TPL_USESTATUS = "usestatus";
    /**保存并新增标识*/
    private static final String KEY_SAVEANDNEW_FLAG = "_saveandnewflag";
    private static final Pattern pattern;

    static {
        pattern = Pattern.compile(
                "<img\\b[^>]*\\bsrc\\b\\s*=\\s*('|\")?([^'\"\n\r\f>]+(\\.jpg|\\.bmp|\\.eps|\\.gif|\\.mif|\\.miff|\\.png|\\.tif|\\.tiff|\\.svg|\\.wmf|\\.jpe|\\.jpeg|\\.dib|\\.ico|\\.tga|\\.cut|\\.pic)\\b)[^>]*>",
                Pattern.CASE_INSENSITIVE);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Add, delete, enable and disable clicks on the entry toolbar reach itemClick only because
        // of this registration.
        addItemClickListeners("advcontoolbarap");
        // 页签切换
        Tab tabSteps = getControl("tabap");
        // Tab changes call tabSelected, which swaps the visible step buttons and reapplies the
        // style page rules.
        tabSteps.addTabSelectListener(this);
        // 监听期间类型的查询
        BasedataEdit calPeriodTypeEdit = this.getControl(CALPERIODTYPE_AP);
        // Lets beforeF7Select narrow the period type lookup to usable data of the creating org.
        calPeriodTypeEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e){
        super.beforeBindData(e);
        // Runs before data is shown, so every open of the form, including the reload after save
        // and new, sets the range tab's buttons and then activates that tab.
        setWizardApEnable();
        setRangeSettingPageBtnVisible();
        setPeriorAndImportStyle();
        this.loadFillCurrency();
        Tab tabSteps = getControl("tabap");
        // Always opens on the range tab, to match the button set chosen by
        // setRangeSettingPageBtnVisible just above.
        tabSteps.activeTab(RANGE_SETTING_AP);
    }

    /**
     * 期间类型和导入及查看样式设置：保存并新增后可编辑；已审核时不可编辑
     */
    private void setPeriorAndImportStyle(){
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // The flag is written by afterDoOperation after a successful save and new. It is read here
        // on the next bind of the same page id.
        Boolean saveAndNewFlag = pageCache.get(this.getView().getPageId()+KEY_SAVEANDNEW_FLAG, Boolean.class);
        // The flag takes priority over the audit state. The form that follows save and new gets
        // period type and modeltype enabled even if isaudit still reads "1".
        if(saveAndNewFlag!=null && saveAndNewFlag){
            // Removed on the first read, so only the one bind that directly follows save and new
            // takes this branch.
            pageCache.remove(this.getView().getPageId()+KEY_SAVEANDNEW_FLAG);
            this.getView().setEnable(Boolean.TRUE, new String[] { CALPERIODTYPE_AP, "modeltype" });
            return;
        }
        String isAudit = (String) this.getModel().getValue("isaudit");
        // This branch only disables. When isaudit is not "1" nothing here enables the fields
        // again, so they keep the state the form gave them.
        if (SWCStringUtils.equals(isAudit, "1")) {
            this.getView().setEnable(Boolean.FALSE, new String[] { CALPERIODTYPE_AP, "modeltype" });
        }
    }

    /**
     * 数据状态为暂存时，向导不可用
     */
    private void setWizardApEnable() {
        String status = (String) this.getModel().getValue("status");
        // Any status other than "A", null included, enables the wizard control.
        if (SWCStringUtils.equals(status, "A")) {
            this.getView().setEnable(Boolean.FALSE, new String[] { AP_WIZARD });
        }
        else {
            this.getView().setEnable(Boolean.TRUE, new String[] { AP_WIZARD });
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        // 根据业务项目带出最大值、最小值、小数位数和最大输入次数，数据类型为数值时才带出最大值、最小值和小数位数
        DynamicObjectCollection entryDatas = this.getModel().getEntryEntity("entryentity");
        // Rebuilds the limit columns of each row from its business item on every bind. maxvalue,
        // minvalue, decimalscale and maxinputtime on the row are derived from the item, and the
        // value checks in propertyChanged read them.
        for (int index = 0; index < entryDatas.size(); index++) {
            DynamicObject entryData = entryDatas.get(index);
            Long dataTypeId = entryData.getLong("bizitem.datatype.id");
            String maxValue = "";
            String minValue = "";
            int decimalScale = 0;
            String scaleLimit = null;
            int maxInputTime = 0;
            BigDecimal temp = null;
            // Only data type id 1010 gets a scale and bounds. Every other type keeps the defaults:
            // empty strings and scale 0. submitMaxAndMinValueCheck later reads an empty bound as
            // no bound.
            if (dataTypeId == 1010L) {
                scaleLimit = entryData.getString("bizitem.scalelimit");
                // scalelimit is parsed with Integer.parseInt, so items of this type must hold a
                // plain integer string there.
                decimalScale = Integer.parseInt(scaleLimit);
                // A "1" in ismaxvalnull means there is no upper bound, and maxValue stays empty.
                // Example: scalelimit "2" and maxvalue 100.456 give decimalScale 2 and maxValue
                // "100.46" after HALF_UP rounding.
                if(!SWCStringUtils.equals("1", entryData.getString("bizitem.ismaxvalnull"))) {
                    temp = entryData.getBigDecimal("bizitem.maxvalue");
                    maxValue = temp.setScale(decimalScale, BigDecimal.ROUND_HALF_UP).toPlainString();
                }
                // Same rule for the lower bound. Example: isminvalnull "1" leaves minValue as the
                // empty string whatever minvalue holds.
                if(!SWCStringUtils.equals("1", entryData.getString("bizitem.isminvalnull"))) {
                    temp = entryData.getBigDecimal("bizitem.minvalue");
                    minValue = temp.setScale(decimalScale, BigDecimal.ROUND_HALF_UP).toPlainString();
                }
            }
            this.getModel().setValue("maxvalue", maxValue, index);
            this.getModel().setValue("minvalue", minValue, index);
            this.getModel().setValue("decimalscale", decimalScale, index);
            // Max input time is copied for every data type, not only for 1010.
            maxInputTime = entryData.getInt("bizitem.maxinputtime");
            this.getModel().setValue("maxinputtime", maxInputTime, index);
            // Row-level enable state is view state, not data, so it is applied again on every bind
            // using the row's data type id.
            setSubmitFieldEnable(dataTypeId,index);
        }
        // Points the editors of the two submit value columns at each row's decimalscale, which the
        // loop above has just filled.
        setSubmitDecimalScale("entryentity", "submitmaxvalue", "decimalscale");
        setSubmitDecimalScale("entryentity", "submitminvalue", "decimalscale");
        // 设置数据未变更
        this.getModel().setDataChanged(false);
    }

    /**
     * 页面值改变
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Dispatches on the changed field key. Each branch reads only changeData[0], the first
        // entry of the change set.
        String fieldKey = args.getProperty().getName();
        Date submitDate = null;
        BigDecimal submitVal = null;
        ChangeData[] changeData = args.getChangeSet();
        switch (fieldKey) {
            case "currencyfilltype":
                // Sets visibility and required state of sysfillcurrency for the new fill type
                // before any value is cleared.
                loadFillCurrency();
                String newVal=(String)changeData[0].getNewValue();
                // Fill type "1" clears the chosen system fill currency. loadFillCurrency has just
                // hidden that field for any type other than "2".
                if(SWCStringUtils.equals(newVal,"1")){
                    this.getModel().setValue("sysfillcurrency",null);
                }
                break;
            case "submitmaxvalue":
            case "submitminvalue":
                // The value fields sit on entry rows, so the row index goes along with the value
                // to the shared check.
                submitVal = (BigDecimal) changeData[0].getNewValue();
                int rowIndex = changeData[0].getRowIndex();
                submitMaxAndMinValueCheck(submitVal, fieldKey,rowIndex);
                break;
            case "submitstartdate":
            case "submitenddate":
                // The date check, like the value check, only shows a notification. The entered
                // date stays in the field.
                submitDate = (Date) changeData[0].getNewValue();
                int dateIndex = changeData[0].getRowIndex();
                submitStartAndEndDateCheck(submitDate, fieldKey,dateIndex);
                break;
            case "cycletype":
                cycleTypeChangeEvent(args);
                break;
            default:
                break;
        }
    }

    /**
     * 模板类型值改变：已有业务项目构成时不允许切换，恢复原值
     * @param args
     */
    private void cycleTypeChangeEvent(PropertyChangedArgs args) {
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // Setting cycletype back below fires propertyChanged again. This flag makes that repeat
        // event return at once instead of showing the error a second time.
        Boolean isCancel = pageCache.get(this.getView().getPageId() + "_iscancel", Boolean.class);
        // Example: the user changes cycletype from "0" to "1" with two rows present. The flag is
        // set, the error shows and the value goes back to "0". The repeat change then finds the
        // flag, removes it and stops.
        if (isCancel!=null && isCancel){
            pageCache.remove(this.getView().getPageId() + "_iscancel");
            return;
        }
        ChangeData[] changeDatas0 = args.getChangeSet();
        ChangeData data = changeDatas0[0];
        String oldVal = (String) data.getOldValue();
        DynamicObjectCollection bizItemColl = this.getModel().getEntryEntity("entryentity");
        // With no item rows the new template type is kept, because no existing row was picked
        // under the old one.
        if (bizItemColl == null || bizItemColl.size() <= 0) {return;}
        // Put in the cache before setValue, so the flag already exists when the repeat event
        // arrives.
        pageCache.put(this.getView().getPageId() + "_iscancel", Boolean.TRUE);
        this.getView().showErrorNotification(ResManager.loadKDString("切换模板类型前，请先清空业务项目构成。",
                "BizItemGroupEdit_29", "swc-hsbs-formplugin", new Object[0]));
        this.getModel().setValue("cycletype", oldVal);
        return;
    }

    /**
     * 提报最早日期和最晚日期校验
     * @param submitDate
     * @param fieldKey
     * @param dateIndex
     */
    private void submitStartAndEndDateCheck(Date submitDate, String fieldKey, int dateIndex) {
        // Checks first that the start and end dates fit together, then that the changed date lies
        // within the item's earliest and last dates. Only the first failure is shown.
        BizItemGroupService service = new BizItemGroupService();
        // The prefix shows a 1-based row number: row index 0 prints as row 1.
        String preErrorMsg = MessageFormat.format(ResManager.loadKDString("“业务项目构成”第{0}行：",
                "BizItemGroupEdit_13", "swc-hsbs-formplugin", new Object[0]), (dateIndex + 1));

        boolean dateCheck = true;
        // The changed date comes from the event and the other end of the pair is read from the
        // same row. The service always receives them in the order (start, end).
        if(SWCStringUtils.equals(fieldKey, "submitstartdate")) {
            Date endDate = (Date)this.getModel().getValue("submitenddate", dateIndex);
            dateCheck = service.checkSubmitStartAndEndDate(submitDate, endDate);
        } else {
            Date startDate = (Date)this.getModel().getValue("submitstartdate", dateIndex);
            dateCheck = service.checkSubmitStartAndEndDate(startDate, submitDate);
        }
        if (!dateCheck) {
            String errorMsg = ResManager.loadKDString("提报最晚日期应晚于提报最早日期。",
                    "BizItemGroupEdit_17", "swc-hsbs-formplugin", new Object[0]);
            this.getView().showErrorNotification(preErrorMsg + errorMsg);
            return;
        }

        String errorMsgStr = ResManager.loadKDString("请确保提报日期在项目日期范围内：{0}~{1}。",
                "BizItemGroupEdit_18", "swc-hsbs-formplugin", new Object[0]);
        if(SWCStringUtils.equals(fieldKey, "submitenddate") && submitDate != null){
            errorMsgStr = ResManager.loadKDString("请确保提报日期在项目日期范围内：{0}~{1}。",
                    "BizItemGroupEdit_19", "swc-hsbs-formplugin", new Object[0]);
        }
        DynamicObjectCollection entryDatas = this.getModel().getEntryEntity("entryentity");
        // These guards return before the range check, so a row without a business item is never
        // checked against item dates.
        if (entryDatas == null || entryDatas.size() == 0) {
            return;
        }
        DynamicObject entryObj = entryDatas.get(dateIndex);
        if (entryObj == null) {
            return;
        }
        DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
        if (SWCObjectUtils.isEmpty(bizItemObj)) {
            return;
        }
        // Both bounds come from the business item itself, and either may be null.
        Date earliestDate = bizItemObj.getDate("earliestdate");
        Date lastDate = bizItemObj.getDate("lastdate");
        dateCheck = service.checkSubmitDateRange(earliestDate, lastDate, submitDate);
        if (!dateCheck) {
            // A null bound is passed as a space character so the placeholder still renders. Dates
            // are formatted with the hsbs_bizitem field formats.
            String errorMsg = MessageFormat.format(errorMsgStr,
                    earliestDate == null ? ' ' : HRInteDateTimeUtil.formatDate(
                            "hsbs_bizitem", "earliestdate", earliestDate),
                    lastDate == null ? ' ' : HRInteDateTimeUtil.formatDate(
                            "hsbs_bizitem", "lastdate", lastDate));
            this.getView().showErrorNotification(preErrorMsg + errorMsg);
            return;
        }
    }

    /**
     * 提报最大值和最小值校验
     * @param submitVal
     * @param fieldKey
     * @param rowIndex
     */
    private void submitMaxAndMinValueCheck(BigDecimal submitVal, String fieldKey, int rowIndex) {
        // Same two-stage pattern as the date check: minimum against maximum on the row, then the
        // changed value against the item's bounds.
        BizItemGroupService service = new BizItemGroupService();
        String preErrorMsg = MessageFormat.format(ResManager.loadKDString("“业务项目构成”第{0}行：",
                "BizItemGroupEdit_13", "swc-hsbs-formplugin",
                new Object[0]), (rowIndex + 1));

        boolean maxAndMinCheck = true;
        // The service always receives (min, max). Editing submitminvalue pairs the new value with
        // the row's current maximum; editing submitmaxvalue pairs the row's minimum with the new
        // value.
        if(SWCStringUtils.equals(fieldKey, "submitminvalue")) {
            BigDecimal maxVal = (BigDecimal)this.getModel().getValue("submitmaxvalue", rowIndex);
            maxAndMinCheck = service.checkSubmitMaxAndMinVal(submitVal, maxVal);
        } else {
            BigDecimal minVal = (BigDecimal)this.getModel().getValue("submitminvalue", rowIndex);
             maxAndMinCheck = service.checkSubmitMaxAndMinVal(minVal, submitVal);
        }
        if (!maxAndMinCheck) {
            String errorMsg = ResManager.loadKDString("提报最大输入值应≥提报最小输入值。",
                    "BizItemGroupEdit_14", "swc-hsbs-formplugin", new Object[0]);
            this.getView().showErrorNotification(preErrorMsg + errorMsg);
            return;
        }

        // 提报的最大值和最小值必须在项目最大值和最小值的范围内
        String errorMsgStr = ResManager.loadKDString("请输入符合项目最大、最小值范围的最小值：{0}~{1}。",
                "BizItemGroupEdit_16", "swc-hsbs-formplugin", new Object[0]);
        if(SWCStringUtils.equals(fieldKey, "submitmaxvalue") && submitVal != null){
            errorMsgStr = ResManager.loadKDString("请确保提报的最大输入值在项目的最大和最小值范围内：{0}~{1}。",
                    "BizItemGroupEdit_15", "swc-hsbs-formplugin", new Object[0]);
        }
        BigDecimal maxValueDecimal = null;
        BigDecimal minValueDecimal = null;
        // 新增至模板的业务项目的最大最小值
        String maxValStr = (String)this.getModel().getValue("maxvalue", rowIndex);
        if(SWCStringUtils.isNotEmpty(maxValStr)) {
            maxValueDecimal = new BigDecimal(maxValStr);
        }
        String minValStr = (String)this.getModel().getValue("minvalue", rowIndex);
        if(SWCStringUtils.isNotEmpty(minValStr)) {
            minValueDecimal = new BigDecimal(minValStr);
        }
        // Example: minvalue "0.00", maxvalue "100.00" and a new submit maximum of 120 fail here,
        // and the message lists 0.00~100.00.
        maxAndMinCheck = service.checkSubmitValueRange(minValueDecimal, maxValueDecimal, submitVal);
        if(!maxAndMinCheck) {
            DynamicObjectCollection entryDatas = this.getModel().getEntryEntity("entryentity");
            DynamicObject entryObj = entryDatas.get(rowIndex);
            DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
            // The message formats both bounds with the item's scalelimit, parsed as an int. A null
            // bound is printed as a space.
            String scaleLimit = bizItemObj.getString("scalelimit");
            int scale = Integer.parseInt(scaleLimit);
            String errorMsg = MessageFormat.format(errorMsgStr,
                    minValueDecimal == null ? ' ' : minValueDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString(),
                    maxValueDecimal == null ? ' ' : maxValueDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString());
            this.getView().showErrorNotification(preErrorMsg + errorMsg);
            return;
        }
    }

    /**
     * 页签切换调用
     * @param e
     */
    @Override
    public void tabSelected(TabSelectEvent e) {
        // Keys other than the two wizard pages are ignored.
        String tabKey = e.getTabKey();
        switch (tabKey) {
            // 切换到了范围设置页签
            case RANGE_SETTING_AP:
                rangeSettingApClickEvent();
                break;
            case STYLE_SETTING_AP:
                // Refreshes modeltype on the client before styleSettingApClickEvent may lock it or
                // overwrite it.
                this.getView().updateView(MODEL_TYPE);
                styleSettingApClickEvent();
                break;
            default:
                break;
        }
    }

    /**
     * 切换到范围设置页签时，执行
     */
    private void rangeSettingApClickEvent() {
        setRangeSettingPageBtnVisible();
    }

    /**
     * 范围设置页面：上一步、保存和保存并新增按钮不可见，显示下一步按钮
     */
    private void setRangeSettingPageBtnVisible() {
        // On the range page the user can only move forward. Saving from here goes through
        // nextstep, that is donothing_nextpage, and doNextPageOprate.
        this.getView().setVisible(Boolean.FALSE, new String[] { "beforestep", "bar_save", "bar_saveandnew" });
        this.getView().setVisible(Boolean.TRUE, new String[] { "nextstep" });
    }

    /**
     * 导入及查看样式设置页签时，执行
     */
    private void styleSettingApClickEvent() {
        // Order: buttons, then the modeltype rule, then the currency field state. The dirty flag
        // is cleared afterwards because setVeritcalBtnEnable may write modeltype, and opening the
        // tab alone should not count as an edit.
        setStyleSettingPageBtnVisible();
        setVeritcalBtnEnable();
        this.loadFillCurrency();
        // 设置数据未变更
        this.getModel().setDataChanged(false);
    }

    private void loadFillCurrency(){
        // Only fill type "2" shows sysfillcurrency and makes it required. Any other value, null
        // included, hides the field and drops the requirement, so a hidden field never blocks a
        // save.
        String currencyFillType=(String)this.getModel().getValue("currencyfilltype");
        if(SWCStringUtils.equals(currencyFillType,"2")){
            this.getView().setVisible(Boolean.TRUE,new String[]{"sysfillcurrency"});
            FieldEdit sysFillCurrencyEdit=this.getView().getControl("sysfillcurrency");
            sysFillCurrencyEdit.setMustInput(true);
        }
        else{
          this.getView().setVisible(Boolean.FALSE,new String[]{"sysfillcurrency"});
            FieldEdit sysFillCurrencyEdit=this.getView().getControl("sysfillcurrency");
            sysFillCurrencyEdit.setMustInput(false);
        }
    }

    /**
     * 导入及查看样式设置页签：根据业务项目的周期设置样式是否可编辑
     */
    private void setVeritcalBtnEnable() {
        // Starts as editable and turns false at the first row that blocks it. An empty entry list
        // also blocks.
        boolean canClick = true;
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("entryentity");
        if(entryColl == null || entryColl.size() == 0) {
            canClick = false;
        } else {
            for(DynamicObject entryObj:entryColl) {
                DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
                // A row whose business item is empty blocks editing, just like an item whose cycle
                // is "1".
                if(SWCObjectUtils.isEmpty(bizItemObj)){
                    canClick = false;
                    break;
                }
                String cycle = bizItemObj.getString("cycle");
                if(SWCStringUtils.equals(cycle, "1")) {
                    // 存在周期为“1”的项目，终止循环，样式不可编辑
                    canClick = false;
                    break;
                }
            }
        }

        String isAudit = (String) this.getModel().getValue("isaudit");
        // The audit state wins: the field is locked but keeps its stored value. The not-editable
        // branch below overwrites it with "1". Example: unaudited rows with cycles "0" and "1"
        // give modeltype "1", locked.
        if (SWCStringUtils.equals(isAudit, "1")) {
            this.getView().setEnable(Boolean.FALSE, MODEL_TYPE);
        }
        else if(!canClick) {
            // 样式不可编辑时，固定设置为“1”并禁用
            this.getModel().setValue(MODEL_TYPE, "1");
            this.getView().setEnable(Boolean.FALSE, MODEL_TYPE);
        }
        else {
            this.getView().setEnable(Boolean.TRUE, MODEL_TYPE);
        }
    }

    private List<String> getImageSrc(String htmlCode) {
        List<String> imageSrcList = new ArrayList<>();

        Matcher matcher = pattern.matcher(htmlCode);
        String quote = null;
        String src = null;
        while (matcher.find()) {
            quote = matcher.group(1);
            src = (quote == null || quote.trim().length() == 0) ? matcher.group(2).split("\\s+")[0] : matcher.group(2);
            imageSrcList.add(src);
        }

        return imageSrcList;
    }

    /**
     * 导入及查看样式设置页面：上一步、保存、提交和保存并新增按钮可见，下一步按钮不可见
     */
    private void setStyleSettingPageBtnVisible() {
        // Counterpart of setRangeSettingPageBtnVisible: back, save, submit and save-and-new show,
        // and next is hidden.
        this.getView().setVisible(Boolean.TRUE, new String[] { "beforestep", "bar_save", "bar_submit", "bar_saveandnew" });
        this.getView().setVisible(Boolean.FALSE, new String[] { "nextstep" });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // The SaveAndNew operation object carries its own key, so the original key is read to send
        // save and new through the save branch.
        if (source instanceof SaveAndNew) {
            operateKey = ((SaveAndNew)source).getOriOperateKey();
        }
        // Save, submit and audit share one pattern. The first call is cancelled and a confirmation
        // shows. The confirm callback sets a page-cache flag and invokes the operation again, and
        // this second pass sees the flag, resets it and lets the operation run.
        if (SWCStringUtils.equals("save", operateKey)
                || SWCStringUtils.equals("saveandnew", operateKey)) {
            doSaveOperate(args, operateKey);
        }
        else if (SWCStringUtils.equals("submit", operateKey)) {
            doSubmitOprate(args);
        }
        else if (SWCStringUtils.equals("donothing_nextpage", operateKey)) {
            // The next-step button. doNextPageOprate may start a save instead of only switching
            // tabs.
            doNextPageOprate(args, operateKey);
        }
        else if (SWCStringUtils.equals("audit", operateKey)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            Boolean doAudit = pageCache.get(this.getView().getPageId() + "_doAudit", Boolean.class);
            if (doAudit != null && doAudit) {
                // On the confirmed pass isaudit is set in the model before the audit goes on.
                // setPeriorAndImportStyle and setVeritcalBtnEnable lock fields based on this
                // value.
                this.getModel().setValue("isaudit", "1");
                // Reset so the next audit attempt asks for confirmation again.
                pageCache.put(this.getView().getPageId() + "_doAudit", Boolean.FALSE);
            }
            else {
                args.setCancel(true);
                this.getView()
                        .showConfirm(ResManager.loadKDString("审核成功后将不可修改“期间类型”和“导入及查看样式设置”，是否继续？",
                                "BizItemGroupEdit_20", "swc-hsbs-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                                new ConfirmCallBackListener(AUDIT_CAL_BACK));
            }
        }
    }

    private void doSaveOperate(BeforeDoOperationEventArgs args, String operateKey) {
        // The item limit is checked before the confirmation flag is looked at. A form over the
        // limit is rejected on the first pass with no dialog, and the limit is checked again on
        // the confirmed pass.
        DynamicObjectCollection bizItemColl = this.getModel().getEntryEntity("entryentity");
        if (bizItemColl != null) {
            int count = this.getBizItemCount(bizItemColl);
            int maxSize = BizItemGroupService.getBizItemMaxSize();
            // Only rows with usestatus "1" count. Example: statuses 1, 0, 1, 1 give 3; with a
            // limit of 2 the save is cancelled and the message shows 2.
            if (count > maxSize) {
                String errorMsg = ResManager.loadKDString("当前模板使用状态为“可用”的业务项目个数应小于等于{0}个。",
                        "BizItemGroupEdit_27", "swc-hsbs-formplugin", new Object[0]);
                this.getView().showErrorNotification(MessageFormat.format(errorMsg, maxSize));
                args.setCancel(true);
                return;
            }
        }

        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Boolean doSave = pageCache.get(this.getView().getPageId() + "_dosave", Boolean.class);
        // Confirmed pass: the flag is reset so the next save asks again, and this save runs.
        if (doSave != null && doSave) {
            pageCache.put(this.getView().getPageId() + "_dosave", Boolean.FALSE);
            return;
        }
        args.setCancel(true);
        // Stores which key started the flow, save or saveandnew, because saveResultCalBack must
        // invoke the same operation again.
        pageCache.put(this.getView().getPageId() + "_saveOperateKey", operateKey);
        ConfirmCallBackListener lister = new ConfirmCallBackListener(SAVE_CAL_BACK);
        this.getView()
                .showConfirm(
                        ResManager.loadKDString("调整业务项目构成，添加/启用/禁用的业务项目，将仅应用于新创建的业务数据提报申请，是否继续？",
                                "BizItemGroupEdit_23", "swc-hsbs-formplugin", new Object[0]),
                        MessageBoxOptions.OKCancel, lister);
    }

    /**
     * Counts rows whose usestatus is "1". Any other value, null included, is not counted.
     */
    private int getBizItemCount(DynamicObjectCollection entryEntity) {
        int count = 0;
        for (DynamicObject entry : entryEntity) {
            String useStatus = entry.getString(TPL_USESTATUS);
            if (SWCStringUtils.equals(useStatus, "1")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Same flow as doSaveOperate, with no key to store because the confirmed pass always invokes
     * submit again.
     */
    private void doSubmitOprate(BeforeDoOperationEventArgs args) {
        DynamicObjectCollection bizItemColl = this.getModel().getEntryEntity("entryentity");
        if (bizItemColl != null) {
            int count = this.getBizItemCount(bizItemColl);
            int maxSize = BizItemGroupService.getBizItemMaxSize();
            if (count > maxSize) {
                String errorMsg = ResManager.loadKDString("当前模板使用状态为“可用”的业务项目个数应小于等于{0}个。",
                        "BizItemGroupEdit_27", "swc-hsbs-formplugin", new Object[0]);
                this.getView().showErrorNotification(MessageFormat.format(errorMsg, maxSize));
                args.setCancel(true);
                return;
            }
        }

        SWCPageCache pageCache = new SWCPageCache(this.getView());
        Boolean doSubmit = pageCache.get(this.getView().getPageId() + "_dosubmit", Boolean.class);
        if (doSubmit != null && doSubmit) {
            pageCache.put(this.getView().getPageId() + "_dosubmit", Boolean.FALSE);
            return;
        }
        args.setCancel(true);
            ConfirmCallBackListener lister = new ConfirmCallBackListener(SUBMIT_CAL_BACK);
            this.getView().showConfirm(
                    ResManager.loadKDString("调整业务项目构成，添加/启用/禁用的业务项目，将仅应用于新创建的业务数据提报申请，是否继续？", "BizItemGroupEdit_23",
                            "swc-hsbs-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, lister);
    }

    private void doNextPageOprate(BeforeDoOperationEventArgs args, String operateKey) {
        // In add or edit mode, status "B" or "C" moves straight to the style tab. Any other status
        // saves first, and afterDoOperation opens the style tab when the save succeeds. View mode
        // never saves.
        String status = (String) this.getModel().getValue("status");
        OperationStatus opeStatus = this.getView().getFormShowParameter().getStatus();
        // 查看态时，不需要保存
        if (OperationStatus.VIEW.getValue() != opeStatus.getValue()) {
            if(SWCStringUtils.equals(status, "B")
                    || SWCStringUtils.equals(status, "C")){
                Tab styleTabSteps = getControl("tabap");
                styleTabSteps.activeTab(STYLE_SETTING_AP);
                return;
            }
            // This save goes through beforeDoOperation, so it still faces the item limit and the
            // save confirmation before the tab can change.
            this.getView().invokeOperation("save");
        }
        else {
            Tab styleTabSteps = getControl("tabap");
            styleTabSteps.activeTab(STYLE_SETTING_AP);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        Object source = args.getSource();
        // After a successful save and new, sets the flag that the next beforeBindData reads to
        // leave period type and modeltype enabled.
        if(source instanceof SaveAndNew && SWCStringUtils.equals("saveandnew", ((SaveAndNew)source).getOriOperateKey()) && args.getOperationResult() != null && args.getOperationResult().isSuccess()){
            new SWCPageCache(this.getView()).put(this.getView().getPageId()+KEY_SAVEANDNEW_FLAG, Boolean.TRUE);
        }
        switch(key) {
            case "donothing_beforepage":
                Tab tabSteps = getControl("tabap");
                // Going back to the range tab also reloads the stored style values, dropping
                // unsaved edits made on the style page.
                tabSteps.activeTab(RANGE_SETTING_AP);
                // 假如导入及查看样式设置页面的数据被更改，则撤销从数据库获取，覆盖前台非数据库的值
                recoverStyleSetting();
                break;
            case "save":
                // Only a successful save moves to the style tab. After a failed save the user
                // stays on the current tab.
                if (args.getOperationResult().isSuccess()) {
                    Tab styleTabSteps = getControl("tabap");
                    styleTabSteps.activeTab(STYLE_SETTING_AP);
                }
                break;
            // 反审核后刷新页面
        	case "unaudit":
        		this.getView().updateView();
        		break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // Routes each dialog result by callback id. Ids with no branch here are ignored.
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        if (SWCStringUtils.equals(callBackId, AUDIT_CAL_BACK)) {
            auditResultCalBack(result);
        }
        else if (SWCStringUtils.equals(callBackId, NEXTPAGE_CAL_BACK)) {
            nextPageResultCalBack(result);
        }
        else if (SWCStringUtils.equals(callBackId, SUBMIT_CAL_BACK)) {
            submitResultCalBack(result);
        }
        else if (SWCStringUtils.equals(callBackId, DELETEBIZITEM_CAL_BACK)) {
            delBizItemResultCalBack( result);
        }
        else if (SWCStringUtils.equals(callBackId, SAVE_CAL_BACK)) {
            saveResultCalBack(result);
        }
    }


    /**
     * Second stage of deletion, reached from the dialog opened by delBizItem. It queries usage
     * again for the current selection, disables the rows whose items are used and deletes the
     * rest.
     */
    private void delBizItemResultCalBack(MessageBoxResult result) {
        // Any result other than Yes leaves all rows unchanged.
        if (!MessageBoxResult.Yes.equals(result)) {
            return;
        }
        Long bizItemGroupId = (Long)this.getModel().getValue("id");
        // A group that is not yet saved has no stored id to check usage against, so the selected
        // rows are deleted with no service call.
        if(bizItemGroupId == null || bizItemGroupId == 0){
            this.getView().invokeOperation("deleteentry");
            return;
        }
        DynamicObjectCollection bizItemColl = this.getModel().getEntryEntity("entryentity");
        if (bizItemColl == null || bizItemColl.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","BizItemGroupEdit_10", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // 获得entryEntity中的行
        EntryGrid entryGrid = getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","BizItemGroupEdit_10", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        Map<Long, Integer> cacheIndexMap = new HashMap<>(selectRows.length);
        JSONArray bizItemIds = new JSONArray();
        // Maps each business item id to its grid row, so rows can be found again after the service
        // answers with ids. Rows without an item are left out of both the map and the query.
        for (int index : selectRows) {
            DynamicObject entryObj = bizItemColl.get(index);
            if (entryObj == null) {
                continue;
            }
            DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
            if (SWCObjectUtils.isEmpty(bizItemObj)){
                continue;
            }
            Long bizItemId = bizItemObj.getLong("id");
            cacheIndexMap.put(bizItemId, index);
            bizItemIds.add(bizItemId);
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("bizItemGroupId", bizItemGroupId);
        params.put("bizItemIds", bizItemIds);
        // Asks the hpdi service which of these items already have business data under this group.
        // The bizItemIdsUsed entry of the result holds those ids.
        Map<String, Object> useResult = (Map<String, Object>)SWCMServiceUtils.invokeSWCService("hpdi",
                "IHPDIBizDataService", "getUsedBizItemsFromBizItemGroup", new Object[]{params});
        // No answer from the service is treated like no item being used, and the whole selection
        // is deleted.
        if(useResult == null || useResult.size() == 0){
            // 未返回引用结果，直接删除分录数据
            this.getView().invokeOperation("deleteentry");
            return;
        }
        Set<Long> bizItemIdsUsedSet = (Set<Long>)useResult.get("bizItemIdsUsed");
        if(bizItemIdsUsedSet == null || bizItemIdsUsedSet.size() == 0){
            this.getView().invokeOperation("deleteentry");
            return;
        }
        List<Integer> delEntryList = new ArrayList<>(10);
        List<Integer> abandonEntryList = new ArrayList<>(10);
        for(Map.Entry<Long, Integer> entry : cacheIndexMap.entrySet()){
            Long bizItemId = entry.getKey();
            if(bizItemIdsUsedSet.contains(bizItemId)){
                // 已被业务数据引用的业务项目不能删除，只能禁用
                abandonEntryList.add(entry.getValue());
            }
            else{
                delEntryList.add(entry.getValue());
            }
        }
        // Disabling runs before any deletion because it addresses rows by index. Deleting first
        // would shift the indexes of later rows.
        for(Integer rowIndex:abandonEntryList){
            this.getModel().setValue(TPL_USESTATUS, "0", rowIndex);//设置为禁用状态
        }
        if(delEntryList != null && delEntryList.size() > 0){
            int[] delIndex = new int[delEntryList.size()];
            for(int i=0;i< delEntryList.size();i++){
                delIndex[i]=delEntryList.get(i);
            }
            // Replaces the grid selection with only the unused rows, so deleteentry removes those
            // and leaves the disabled ones. Example: rows 0, 2 and 3 selected, with the item on
            // row 2 used, give row 2 usestatus "0" while rows 0 and 3 are deleted.
            entryGrid.selectRows(delIndex, -1);
            this.getView().invokeOperation("deleteentry");
        }
        // Redraws the grid so the new usestatus values show.
        this.getView().updateView("entryentity");
    }

    /**
     * 返回上一步时，重新从数据库获取导入及查看样式设置的值，覆盖页面上未保存的修改
     */
    private void recoverStyleSetting() {
        Long bizItemGroupId = (Long)this.getModel().getValue("id");
        // A new group has nothing stored, so its unsaved style values are kept.
        if(bizItemGroupId == null || bizItemGroupId == 0) {
            return;
        }
        BizItemGroupServiceHelper helper = new BizItemGroupServiceHelper();
        // The stored style fields are read by id. When no record comes back, the page values stay
        // as they are.
        DynamicObject bizItemGroupObj = helper.getStyleSettingById(bizItemGroupId);
        if(SWCObjectUtils.isEmpty(bizItemGroupObj)){
            return;
        }
       this.getModel().setValue(MODEL_TYPE, bizItemGroupObj.get(MODEL_TYPE));
        this.getModel().setValue("sysfillcurrency", bizItemGroupObj.get("sysfillcurrency"));
        this.getModel().setValue("currencyfilltype", bizItemGroupObj.get("currencyfilltype"));
    }

    private void auditResultCalBack(MessageBoxResult result) {
        if (MessageBoxResult.Yes.equals(result)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // Set before the call so the audit branch of beforeDoOperation finds the flag and lets
            // this audit run.
            pageCache.put(this.getView().getPageId() + "_doAudit", Boolean.TRUE);
            this.getView().invokeOperation("audit");
        }
    }

    private void nextPageResultCalBack(MessageBoxResult result) {
        if (MessageBoxResult.Yes.equals(result)) {
            // Runs the next-step operation again once the user confirms.
            this.getView().invokeOperation("donothing_nextpage");
        }
    }

    private void saveResultCalBack(MessageBoxResult result) {
        if (MessageBoxResult.Yes.equals(result)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // Set before the call so doSaveOperate treats the re-invoked save as already
            // confirmed.
            pageCache.put(this.getView().getPageId() + "_dosave", Boolean.TRUE);
            String saveOperateKey = pageCache.get(this.getView().getPageId() + "_saveOperateKey", String.class);
            // Removed as soon as it is read, so no stale key is left behind. A missing key, or any
            // key other than saveandnew, invokes a plain save.
            pageCache.remove(this.getView().getPageId() + "_saveOperateKey");
            OperateOption option = OperateOption.create();
            // The invoked operation receives an option variable named save with the value "true".
            option.setVariableValue("save", Boolean.TRUE.toString());
            if(SWCStringUtils.equals("saveandnew", saveOperateKey)){
                this.getView().invokeOperation("saveandnew", option);
            }
            else{
                this.getView().invokeOperation("save", option);
            }
        }
    }

    private void submitResultCalBack(MessageBoxResult result) {
        if (MessageBoxResult.Yes.equals(result)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // Same re-entry flag pattern as the save callback, for submit.
            pageCache.put(this.getView().getPageId() + "_dosubmit", Boolean.TRUE);
            this.getView().invokeOperation("submit");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Dispatches toolbar clicks by item key. Other keys fall through with no action.
        String fieldKey = evt.getItemKey();
        switch (fieldKey) {
            case "addbizitem":
                openBizItemF7();
                break;
            case BUTTON_DELETEBIZITEM:
                delBizItem();
                break;
            case BUTTON_ENABLEBIZITEM:
                operateBizItem(true);
                break;
            case BUTTON_DISABLEBIZITEM:
                operateBizItem(false);
                break;
            default:
                break;
        }
    }

    /**
     * 启用/禁用选中的业务项目分录
     */
    private void operateBizItem(boolean isEnable) {
        // Only usestatus on the selected rows of the model changes. Nothing is saved here, and the
        // limit on usable items is enforced only by save and submit.
        DynamicObjectCollection bizItemColl = this.getModel().getEntryEntity("entryentity");
        if (bizItemColl == null || bizItemColl.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","BizItemGroupEdit_10", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // 获得entryEntity中的行
        EntryGrid entryGrid = getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","BizItemGroupEdit_10", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // Rows are addressed by the grid's selected indexes; enabling writes "1" and disabling
        // writes "0".
        for (int rowIndex : selectRows) {
            if(isEnable) {
                this.getModel().setValue(TPL_USESTATUS, "1", rowIndex);
            }else {
                this.getModel().setValue(TPL_USESTATUS, "0", rowIndex);
            }
        }

        // The defaults describe enabling. The block below swaps the log text, the message and the
        // log operation key when disabling.
        MultiLangEnumBridge enumBridge = new MultiLangEnumBridge("启用业务项目成功",
                "BizItemGroupEdit_25", "swc-hsbs-formplugin");
        String msg = ResManager.loadKDString("“启用”业务项目成功，“保存”后生效。",
                "BizItemGroupEdit_21", "swc-hsbs-formplugin", new Object[0]);
        String opKey = "donothing_itemenable";
        if(!isEnable) {
            enumBridge = new MultiLangEnumBridge("禁用业务项目成功",
                    "BizItemGroupEdit_26", "swc-hsbs-formplugin");
            msg = ResManager.loadKDString("“禁用”业务项目成功，“保存”后生效。",
                    "BizItemGroupEdit_22", "swc-hsbs-formplugin", new Object[0]);
            opKey = "donothing_itemdisable";
        }
        this.getView().showSuccessNotification(msg);
        // Writes an operation log for hsbs_bizitemgroup with the chosen key, whether or not the
        // change is later saved.
        SWCOpLogServiceHelper.addOpLog("hsbs", "hsbs_bizitemgroup", opKey, "", enumBridge);
    }


    /**
     * First stage of deletion. An unsaved group deletes at once. If no selected item is used, the
     * rows are deleted. If some are used, a confirmation lists them and delBizItemResultCalBack
     * handles the answer.
     */
    private void delBizItem() {
        Long bizItemGroupId = (Long)this.getModel().getValue("id");
        if(bizItemGroupId == null || bizItemGroupId == 0){
            getView().invokeOperation("deleteentry");
            return;
        }
        DynamicObjectCollection bizItemColl = this.getModel().getEntryEntity("entryentity");
        if (bizItemColl == null || bizItemColl.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","BizItemGroupEdit_10", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // 获得entryEntity中的行
        EntryGrid entryGrid = getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。","BizItemGroupEdit_10", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        // LinkedHashMap keeps the selection order, so the dialog lists used items in that order.
        Map<Long, Map<String, Object>> cacheBizItemMap = new LinkedHashMap<>(selectRows.length);
        Map<Long, Integer> cacheIndexMap = new HashMap<>(selectRows.length);
        JSONArray bizItemIds = new JSONArray();
        for (int index : selectRows) {
            DynamicObject entryObj = bizItemColl.get(index);
            if (entryObj == null) {
                continue;
            }
            DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
            if (SWCObjectUtils.isEmpty(bizItemObj)){
                continue;
            }
            Long bizItemId = bizItemObj.getLong("id");
            cacheIndexMap.put(bizItemId, index);
            bizItemIds.add(bizItemId);
            // Name and number are kept only for the confirmation text built by buildDelErrorInfo.
            Map<String, Object> bizItemInfo = new HashMap<>(2);
            bizItemInfo.put("name", bizItemObj.getString("name"));
            bizItemInfo.put("number", bizItemObj.getString("number"));
            cacheBizItemMap.put(bizItemId, bizItemInfo);
        }
        Map<String, Object> params = new HashMap<>(2);
        params.put("bizItemGroupId", bizItemGroupId);
        params.put("bizItemIds", bizItemIds);
        Map<String, Object> useResult = (Map<String, Object>)SWCMServiceUtils.invokeSWCService("hpdi",
                "IHPDIBizDataService", "getUsedBizItemsFromBizItemGroup", new Object[]{params});
        // No answer from the service is treated like no item being used, and every selected row is
        // deleted.
        if(useResult == null || useResult.size() == 0){
            // 未返回引用结果，直接删除分录数据
            this.getView().invokeOperation("deleteentry");
            return;
        }
        Set<Long> bizItemIdsUsedSet = (Set<Long>)useResult.get("bizItemIdsUsed");
        if(bizItemIdsUsedSet == null || bizItemIdsUsedSet.size() == 0){
            this.getView().invokeOperation("deleteentry");
            return;
        }
        List<Map<String, Object>> delList = new ArrayList<>(bizItemIdsUsedSet.size());
        for(Map.Entry<Long, Map<String, Object>> entry : cacheBizItemMap.entrySet()){
            Long bizItemId = entry.getKey();
            if(bizItemIdsUsedSet.contains(bizItemId)){
                delList.add(entry.getValue());
            }
        }
        // No selected item is used, so the collected rows are selected again and deleted. Rows
        // skipped above for lacking a business item are not in the new selection and are not
        // deleted.
        if(delList.size() == 0){
            List<Integer> delEntryList = new ArrayList<>(10);
            for(Map.Entry<Long, Integer> entry : cacheIndexMap.entrySet()){
                Long bizItemId = entry.getKey();
                if(!bizItemIdsUsedSet.contains(bizItemId)) {
                    delEntryList.add(entry.getValue());
                }
            }
            if(delEntryList != null && delEntryList.size() > 0){
                int[] delIndex = new int[delEntryList.size()];
                for(int i=0;i< delEntryList.size();i++){
                    delIndex[i]=delEntryList.get(i);
                }
                entryGrid.selectRows(delIndex, -1);
                getView().invokeOperation( "deleteentry");
            }
            getView().updateView("entryentity");
        }
        else {
            // Some selected items are used. Nothing changes yet: the confirm callback repeats the
            // query and applies disable or delete row by row.
            String msg = ResManager.loadKDString("已经被业务数据引用的业务项目不能删除，将被禁用，确认继续？",
                    "BizItemGroupEdit_24", "swc-hsbs-formplugin", new Object[0]);
            // The detail text names each used item, so the user sees which rows will be disabled
            // instead of deleted.
            String detail = buildDelErrorInfo(delList);
            ConfirmTypes confirmTypes = ConfirmTypes.Default;
            ConfirmCallBackListener callBack = new ConfirmCallBackListener(DELETEBIZITEM_CAL_BACK);
            this.getView().showConfirm(msg, detail,
                    MessageBoxOptions.OKCancel, confirmTypes, callBack);
        }
    }

    /**
     * Joins entries as name（number）, separated by a full-width semicolon with none after the last.
     * Example: two entries named A and B with numbers 01 and 02 give "A（01）；B（02）".
     */
    private String buildDelErrorInfo(List<Map<String, Object>> delList) {
        StringBuilder errorMsg = new StringBuilder();
        int index = 0, size = delList.size();
        for(Map<String, Object> delMap : delList){
            String number = (String)delMap.get("number");
            String name = (String)delMap.get("name");
            errorMsg.append(name).append('（').append(number).append('）');
            if(index != size - 1) {
                errorMsg.append('；');
            }
            index++;
        }
        return errorMsg.toString();
    }

    /**
     * 添加业务项目
     */
    private void openBizItemF7() {
        DynamicObject data = this.getModel().getDataEntity(true);
        // The template type must be chosen first because it decides which item cycle the lookup
        // allows.
        String cycleType = data.getString("cycletype");
        if (SWCStringUtils.isEmpty(cycleType)) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择模板类型。",
                    "BizItemGroupEdit_28", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        DynamicObject orgObj = data.getDynamicObject("createorg");
        // Without a creating org no base filter can be built, so the lookup does not open and no
        // message is shown.
        if(SWCObjectUtils.isEmpty(orgObj)){
            return;
        }
        // 返回基础资料ID为hsbs_bizitem的所有数据的基础过滤数据，包括分配权限的过滤条件
        QFilter qFilter = getFilterByOrg("hsbs_bizitem", orgObj.getLong("id"));
        // 参照过滤条件：属性为不是扩展属性
        qFilter.and("isextprop", "!=", "1");
        // 根据模板类型过滤业务项目的周期
        if (SWCStringUtils.equals(cycleType, "1")) {
            // Template type "1" allows only cycle "1" items and "0" allows only cycle "0" items.
            // Any other non-empty value adds no cycle condition.
            qFilter.and("cycle", "=", "1");
        }
        else if (SWCStringUtils.equals(cycleType, "0")) {
            qFilter.and("cycle", "=", "0");
        }

        DynamicObjectCollection entry = data.getDynamicObjectCollection("entryentity");
        Set<Long> idList = new HashSet<>(16);
        if (entry.size() > 0) {
            // Items already on the form are excluded, so the lookup cannot add the same item
            // twice.
            idList.addAll(entry.stream().map(obj -> obj.getLong("bizitem.id")).collect(Collectors.toSet()));
        }
        // 排除已经选中的数据
        if (idList.size() > 0) {
            qFilter.and("id", "not in", idList);
        }

        // Opens a modal multi-select tree list of hsbs_bizitem. The action id "hsbs_bizitem" on
        // the close callback is what closedCallBack matches to add the chosen rows.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setBillFormId("hsbs_bizitem");

        // 动态树+列表形式显示
        showParameter.setFormId("hsbs_bizitemtreelistf7");
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960px");
        styleCss.setHeight("580px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);

        showParameter.setLookUp(true);
        // 选择方式设置多选
        showParameter.setMultiSelect(true);
        showParameter.setShowTitle(false);
        showParameter.setHasRight(true);

        // 设置返回监听
        showParameter.setCloseCallBack(new CloseCallBack(this, "hsbs_bizitem"));
        // 设置参照过滤条件
        showParameter.getListFilterParameter().setFilter(qFilter);
        showParameter.setCustomParam("filterLeftTree", "1");

        this.getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String callBackValue = closedCallBackEvent.getActionId();
        if (SWCStringUtils.equals(callBackValue, "hsbs_bizitem")) {
            // The selection is passed straight on. addBizItemDatas ignores a null or empty
            // selection.
            ListSelectedRowCollection rows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            this.addBizItemDatas(rows);
        }
    }


    /**
     * 批量添加业务项目
     * @param selectedRows
     */
    private void addBizItemDatas(ListSelectedRowCollection selectedRows) {
        if(selectedRows == null || selectedRows.size() == 0){
            return;
        }
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // The columns declared here are bizitem, maxvalue, minvalue, maxinputtime, decimalscale.
        // Each addRow below must list its values in that same order.
        TableValueSetter vs = new TableValueSetter();
        vs.addField("bizitem", new Object[0]);
        vs.addField("maxvalue", new Object[0]);
        vs.addField("minvalue", new Object[0]);
        vs.addField("maxinputtime", new Object[0]);
        vs.addField("decimalscale", new Object[0]);
        List<Long> fids = selectedRows.stream().map((row) -> {
            return (Long)row.getPrimaryKeyValue();
        }).collect(Collectors.toList());
        SWCDataServiceHelper bizItemHelper = new SWCDataServiceHelper("hsbs_bizitem");
        String fields = "id,minvalue,isminvalnull,maxvalue,ismaxvalnull,datatype.id, scalelimit, maxinputtime";
        // One query fetches all chosen items, and a map by id avoids a lookup per row. The loop
        // walks fids, so new rows follow the selection order, and ids the query did not return are
        // skipped.
        DynamicObject[] bizItemData = bizItemHelper.query(fields,
                new QFilter[]{new QFilter("id", "in", fids)});
        Map<Long, DynamicObject> bizItemDataMap = new HashMap<>(bizItemData.length);
        for(DynamicObject bizItemObj : bizItemData){
            bizItemDataMap.put(bizItemObj.getLong("id"), bizItemObj);
        }
        String maxValue;
        String minValue;
        int decimalscale = 0;
        long maxInputTime;
        String scaleLimit = null;
        for(Long bizItemId : fids){
            DynamicObject item = bizItemDataMap.get(bizItemId);
            if(SWCObjectUtils.isEmpty(item)){
                continue;
            }
            Long dataTypeId = item.getLong("datatype.id");
            // Same derivation as afterBindData. Example: scalelimit "0" and minvalue 3.6 give
            // minValue "4". Other types get scale 0 and empty bounds, reset on purpose because
            // these variables are shared across loop iterations.
            if (dataTypeId == 1010L) {
                scaleLimit = item.getString("scalelimit");
                decimalscale = Integer.parseInt(scaleLimit);
                maxValue =
                        SWCStringUtils.equals("1", item.getString("ismaxvalnull")) ? "" : item.getBigDecimal("maxvalue")
                                .setScale(decimalscale, BigDecimal.ROUND_HALF_UP).toPlainString();
                minValue =
                        SWCStringUtils.equals("1", item.getString("isminvalnull")) ? "" : item.getBigDecimal("minvalue")
                                .setScale(decimalscale, BigDecimal.ROUND_HALF_UP).toPlainString();
            }
            else {
                decimalscale = 0;
                maxValue = "";
                minValue = "";
            }
            maxInputTime = item.getLong("maxinputtime");
            vs.addRow(new Object[]{item.getLong("id"), maxValue, minValue, maxInputTime, decimalscale});
        }
        // All new rows are created in one batch between beginInit and endInit, then the grid is
        // redrawn to show them.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
        // 根据数据类型设置提报分录数值和日期字段是否可用
        DynamicObjectCollection entryColl = this.getModel().getEntryEntity("entryentity");
        if (entryColl != null && entryColl.size() > 0) {
            // Enable state is applied to every row, old rows included, using the data type id of
            // each row's item.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryObj = entryColl.get(index);
                if (entryObj == null) {
                    continue;
                }
                DynamicObject bizItemObj = entryObj.getDynamicObject("bizitem");
                if (SWCObjectUtils.isEmpty(bizItemObj)) {
                    continue;
                }
                Long dataTypeId = bizItemObj.getLong("datatype.id");
                setSubmitFieldEnable(dataTypeId, index);
            }
        }
        // Column editors are pointed at the decimalscale column again once the new rows exist.
        setSubmitDecimalScale("entryentity", "submitmaxvalue", "decimalscale");
        setSubmitDecimalScale("entryentity", "submitminvalue", "decimalscale");
    }

    /**
     * 设置提报最大值，最小值字段的小数点位数
     * @param entryKey
     * @param decimalFldKey
     * @param scaleFldKey
     */
    private void setSubmitDecimalScale(String entryKey, String decimalFldKey,
            String scaleFldKey) {
        // Calls the client-side grid method setColEditorProp with the value column key, the
        // property name sf and the scale column key. The target column then takes its decimal
        // places from the scale column, as the method comment states.
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(entryKey, "setColEditorProp",
                new Object[] {decimalFldKey, "sf", scaleFldKey});
    }

    /**
     * 根据业务项目的数据类型设置提报分录字段是否可编辑
     * @param dataTypeId
     * @param index
     */
    private void setSubmitFieldEnable(Long dataTypeId,int index) {
        // Data type id 1010 unlocks the value bounds and locks the dates. Id 1050 does the
        // reverse. Any other id locks all four submit fields.
        if (dataTypeId == 1010L) {
            this.getView().setEnable(Boolean.TRUE, index, new String[] {"submitmaxvalue", "submitminvalue"});
            this.getView().setEnable(Boolean.FALSE, index, new String[] {"submitstartdate", "submitenddate"});
        }
        else if (dataTypeId == 1050L) {
            this.getView().setEnable(Boolean.FALSE, index, new String[] {"submitmaxvalue", "submitminvalue"});
            this.getView().setEnable(Boolean.TRUE, index, new String[] {"submitstartdate", "submitenddate"});
        }
        else {
            this.getView().setEnable(Boolean.FALSE, index, new String[] {"submitmaxvalue", "submitminvalue", "submitstartdate", "submitenddate"});
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Only the period type field gets a filter. Other lookups open unchanged.
        String name = beforeF7SelectEvent.getProperty().getName();
        switch (name) {
            case CALPERIODTYPE_AP:
                DynamicObject orgObj = this.getModel().getDataEntity().getDynamicObject("createorg");
                // Without a creating org the lookup opens with no extra filter.
                if(SWCObjectUtils.isEmpty(orgObj)) {
                    break;
                }
                Long orgId = orgObj.getLong("id");
                QFilter filter = getFilterByOrg("hsbs_calperiodtype", orgId);
                beforeF7SelectEvent.addCustomQFilter(filter);
                break;
            default:
                break;
        }
    }

    /**
     * 根据实体、组织构造filter
     * 只取启用且状态为C的数据，并添加基础资料使用范围约束
     * @param entityID
     * @param orgId
     * @return QFilter
     */
    private QFilter getFilterByOrg(String entityID, Long orgId) {
        // 是否启用
        QFilter filter = new QFilter("enable", "=", "1");
        // Combines enable "1" and status "C" with the platform's base data scope filter for the
        // entity and org. Both the period type lookup and the business item lookup use it, and the
        // item lookup adds further conditions to the returned filter.
        filter.and("status", "=", "C");
        // 使用范围
        filter.and(SWCPermissionServiceHelper.getBaseDataFilter(entityID, orgId));
        return filter;
    }
}
