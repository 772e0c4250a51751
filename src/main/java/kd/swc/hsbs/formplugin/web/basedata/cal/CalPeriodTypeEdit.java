/*
 * Drives the edit form of a period type: header fields (frequency, start-rule days, area type,
 * country, numbering rule) and a grid of period rows. Lifecycle hooks set visibility and required
 * flags and store an entry mode under the page-cache key "entryway", which setOperationVisible
 * reads to decide row editability and button visibility. Save, submit and audit are checked in
 * beforeDoOperation; when the user must consent, the operation is cancelled and a callback
 * re-invokes it with an "operation" option that skips the checks. Frequency-specific work goes to
 * a CalPeriodFrequencyService chosen by frequency type, and row reference status comes from a
 * base-data reference check cached per primary key.
 */
package kd.swc.hsbs.formplugin.web.basedata.cal;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.base.BaseShowParameter;
import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.basedataref.BaseDataCheckRefrenceResult;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.SaveAndNew;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.swc.hsbp.business.cal.helper.CalFrequencyFilterHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.constants.SWCBaseConstants;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.calperiod.CalPeriodFrequencyFactory;
import kd.swc.hsbs.business.calperiod.CalPeriodFrequencyService;
import kd.swc.hsbs.business.calperiod.CalShowFormServiceHelper;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;
import kd.swc.hsbs.formplugin.web.basedata.HisBaseDataSummaryEdit;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * <p>
 * 期间维护操作
 * <p/>
 */
public final class CalPeriodTypeEdit extends HisBaseDataSummaryEdit implements EntryGridBindDataListener,
    BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(CalPeriodTypeEdit.class);
    /**
     * Frequencies for which validateSerialNumber demands a non-zero serial-number width when the
     * numbering subject is "perioddate"; without a serial suffix, several periods in one month
     * would get the same generated code.
     */
    private static final CalFrequencyEnum[] MUST_INPUT_SERIAL_NUMBER = new CalFrequencyEnum[] {
        CalFrequencyEnum.WEEK, CalFrequencyEnum.HALF_MONTH, CalFrequencyEnum.BIWEEKLY, CalFrequencyEnum.DAY,
        CalFrequencyEnum.OTHER};

    /**
     * Frequencies for which uniquePeriodDate forbids two rows sharing one year-month when
     * numbering by "perioddate", since each such period yields at most one code per month.
     */
    private static final CalFrequencyEnum[] UNIQUE_PERIOD_DATE = new CalFrequencyEnum[] {
        CalFrequencyEnum.YEAR, CalFrequencyEnum.HALF_YEAR, CalFrequencyEnum.SEASON, CalFrequencyEnum.MONTH};

    /**
     * 匹配中文的正则
     */
    private String regEx = "[\u4e00-\u9fa5]";
    /**
     * 编译后的中文匹配正则
     */
    private Pattern pat = Pattern.compile(regEx);
    //税款所属期起始日期
    private static final String FIELD_TAXSTARTDATE = "taxstartdate";
    //税款所属期截止日期
    private static final String FIELD_TAXENDDATE = "taxenddate";

    /**
     * A new list is built on every call, so a caller that adds to or removes from it affects no
     * later call.
     */
    protected List<String> getFixSummarykeyList() {
        List<String> fixSummaryKeyList = new ArrayList<>(10);
        fixSummaryKeyList.add("name");
        fixSummaryKeyList.add("number");
        fixSummaryKeyList.add("status");
        fixSummaryKeyList.add("enable");
        fixSummaryKeyList.add("country");
        return fixSummaryKeyList;
    }

    /**
     * Runs for a brand-new period type: sets the entry mode to "addnew" so afterBindData hides
     * batch generation and setOperationVisible makes rows editable, expands both panels, and hides
     * the frequency-rule groups until a frequency is chosen.
     */
    public void createNewData(BizDataEventArgs args) {
        // 设置维护分录方式为新增
        IPageCache pageCache = getPageCache();
        pageCache.put("entryway", "addnew");
        // 基本信息分录折叠
        setFlexCollapse(false);
        // 设置基本信息中的部分字段是否必填
        setFieldMustInput(false, "halfmonthfirstday", "halfmonthsecday", "monthday", "weekday");
        this.getView().setVisible(Boolean.FALSE, "monthfrequencyrule", "salfmonthfrequencyrule", "weekfrequencyrule");
        //设置地区类型可编辑
        this.getView().setEnable(Boolean.TRUE, "areatype");
    }

    /**
     * Hands the framework a clone of the original entity type, so property objects changed at run
     * time, such as the tax date properties made mandatory in setBackEndTaxPeriodVisual, belong to
     * this copy rather than to the original object.
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        MainEntityType originalEntityType = args.getOriginalEntityType();
        try {
            args.setNewEntityType((MainEntityType) originalEntityType.clone());
        } catch (CloneNotSupportedException ex) {
            // A failed clone aborts form setup as a KDBizException carrying an empty error code
            // and the exception's message.
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    /**
     * The sample code and country flags are set first, then the model is marked unchanged, so
     * values written by generateSampleNumber do not leave a fresh form flagged as edited.
     */
    @Override
    public void afterCreateNewData(EventObject object) {
        this.generateSampleNumber();
        this.initCountryVisibleAndMustInput();
        this.getModel().setDataChanged(false);
    }

    /**
     * Same preparation as for new data, plus frequency-group visibility from the loaded frequency
     * type, collapsed panels and a reference query that flags used rows; the query time is logged
     * in milliseconds before the model is marked unchanged.
     */
    public void afterLoadData(EventObject eventObject) {
        this.generateSampleNumber();
        this.initCountryVisibleAndMustInput();
        // The "calfrequency.type" path can be empty when no frequency is set; the factory receives
        // the value as is, as propertyChanged also passes null.
        this.setFrequencyFlexVisible(this.getDynamicObject().getString("calfrequency.type"));
        this.setFlexCollapse(true);
        long startTime = System.currentTimeMillis();
        this.setRefStatus();
        long endTime = System.currentTimeMillis();
        logger.info("查询期间信息是否被引用耗时：{}", (endTime - startTime));
        this.getModel().setDataChanged(false);
    }

    /**
     * The grid listener makes entryGridBindData run on every grid bind, and the F7 listener lets
     * beforeF7Select restrict the frequency lookup by area type and country.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        entryGrid.addDataBindListener(this);
        BasedataEdit frequency = this.getView().getControl("calfrequency");
        frequency.addBeforeF7SelectListener(this);
    }

    /**
     * Reference flags are refreshed before visibility is applied, because
     * setEntryFieldEnableByStatus keeps rows whose refstatus is "1" read-only even in an editable
     * mode.
     */
    public void entryGridBindData(EntryGridBindDataEvent event) {
        this.setRefStatus();
        this.setOperationVisible();
    }

    /**
     * After binding, applies entry mode, numbering and frequency locks, batch-generate visibility
     * and tax-field visibility, then marks the model unchanged so none of these UI adjustments
     * count as edits.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        BaseShowParameter showParameter = (BaseShowParameter)getView().getFormShowParameter();
        logger.info("CalPeriodTypeEdit afterBindData: status={}, enterWay={}",
            showParameter.getStatus(), this.getPageCache().get("entryway"));
        // Going through an operation rather than a direct call routes the "setentryenable" key
        // into beforeDoOperation, which calls setOperationVisible.
        this.getView().invokeOperation("setentryenable");
        this.setPeriodNumberEnableByEntryNums();
        this.setFrequencyEnable();
        IPageCache pageCache = getPageCache();
        if (SWCStringUtils.equals("addnew", pageCache.get("entryway"))
            || SWCStringUtils.equals("number", pageCache.get("entryway"))) {
            // 新增或编号栏位录入时, 批量生成按钮不可见
            this.getView().setVisible(Boolean.FALSE, "batchgenerate");
        }
        setTaxPeriodVisual();
        this.getModel().setDataChanged(false);
    }

    /**
     * Tax start and end dates are shown and required only when isTaxCalCloseAndCountry holds; both
     * grid columns are redrawn so existing rows pick up the new state.
     */
    private void setTaxPeriodVisual() {
        DateTimeEdit taxStartDateEdit = this.getView().getControl(FIELD_TAXSTARTDATE);
        DateTimeEdit taxEndDateEdit = this.getView().getControl(FIELD_TAXENDDATE);
        if (isTaxCalCloseAndCountry()) {
            this.getView().setVisible(Boolean.TRUE, FIELD_TAXSTARTDATE);
            taxStartDateEdit.setMustInput(true);
            this.getView().setVisible(Boolean.TRUE, FIELD_TAXENDDATE);
            taxEndDateEdit.setMustInput(true);
        }else {
            this.getView().setVisible(Boolean.FALSE, FIELD_TAXSTARTDATE);
            taxStartDateEdit.setMustInput(false);
            this.getView().setVisible(Boolean.FALSE, FIELD_TAXENDDATE);
            taxEndDateEdit.setMustInput(false);
        }
        this.getView().updateView("entryentity.taxstartdate");
        this.getView().updateView("entryentity.taxenddate");
    }

    /**
     * True only when the tax service reports tax calculation not enabled for the header country
     * and getIsChinaCountry also holds; the service is queried on every call.
     */
    private boolean isTaxCalCloseAndCountry() {
        DynamicObject data = this.getModel().getDataEntity();
        long countryId = data.getLong("country.id");
        Boolean openTaxCal = TaxCalServiceHelper.getTaxCalEnableStatusByCountryId(countryId);
        return !openTaxCal && getIsChinaCountry();
    }

    /**
     * 判断国家地区是否是中国
     */
    private Boolean getIsChinaCountry() {
        // Only area type "2" with a country whose id equals SWCBaseConstants.COUNTRY_ID_CHINA
        // yields true; area type "1", an empty area type or an empty country all give false.
        boolean isChinaCountry = false;
        String areaType = (String)this.getModel().getValue("areatype");
        if (SWCStringUtils.equals(areaType, "2")) {
            DynamicObject countryObj = (DynamicObject)this.getModel().getValue("country");
            if (!SWCObjectUtils.isEmpty(countryObj)
                && countryObj.getLong("id") == SWCBaseConstants.COUNTRY_ID_CHINA.longValue()) {
                isChinaCountry = true;
            }
        }
        return isChinaCountry;
    }

    /**
     * Routes each operation key to its pre-checks; cancelling the event stops the operation, and
     * several branches cancel first and let a confirm or closed callback re-invoke the operation
     * later.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // A save-and-new operation is switched to its original key so it falls into the same
        // validation branch as the operation it wraps.
        if ((Object)operate instanceof SaveAndNew) {
            operateKey = ((SaveAndNew)(Object)operate).getOriOperateKey();
        }
        switch (operateKey) {
            case "deleteentry":
                this.beforeDeleteEntry(args);
                break;
            case "newentry":
                this.validateFrequencyNotNull(args);
                break;
            case "save":
            case "saveandnew":
            case "entrysave":
            case "submit":
            case "audit":
                // The "operation" variable is set only by createOperateOption when a callback
                // re-invokes the operation after the user agreed; its presence alone skips all
                // checks so the same dialog is not raised again.
                if (operate.getOption().tryGetVariableValue("operation", new RefObject<>())) {
                    break;
                }
                // Submitting with no period rows is cancelled for a confirmation; a Yes in
                // confirmCallBack re-submits with the option variable. Save or audit with no rows
                // passes without row checks.
                int entryRowCount = this.getEntryRowCount();
                if (SWCStringUtils.equals(operateKey, "submit") && entryRowCount == 0) {
                    args.setCancel(true);
                    submitShowConfirm();
                } else if (entryRowCount > 0) {
                    // validateRefStatus fills this map with every row by index, and
                    // validateEntryData then reads rows from it, so the reference check must run
                    // first.
                    Map<Integer, DynamicObject> calPeriodMap = new HashMap<>(entryRowCount);
                    // A row that the reference service now reports as used but that the grid still
                    // shows as unused means the page is stale; the operation is cancelled and a
                    // refresh requested.
                    if (!this.validateRefStatus(entryRowCount, calPeriodMap)) {
                        args.setCancel(true);
                        this.getView()
                            .showMessage(ResManager.loadKDString("期间数据引用状态发生变更，请刷新页面后重新编辑。",
                                "CalPeriodEdit_47", "swc-hsbs-formplugin"));
                        break;
                    }
                    this.validateEntryData(args, operateKey, calPeriodMap);
                }
                // Tax dates are also made mandatory on the field properties, not only on the edit
                // controls that setTaxPeriodVisual changes.
                if (isTaxCalCloseAndCountry()) {
                    setBackEndTaxPeriodVisual();
                }
                DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
                // Outside China, save and entrysave blank both tax dates on every row before
                // saving, so hidden tax fields carry no values into the saved data; submit and
                // audit do not take this branch.
                if (!getIsChinaCountry()
                    && ("save".equals(operateKey) || "entrysave".equals(operateKey))
                    && !CollectionUtils.isEmpty(entryEntity)) {
                    entryEntity.forEach(entry -> {
                        entry.set(FIELD_TAXSTARTDATE, null);
                        entry.set(FIELD_TAXENDDATE, null);
                    });
                }
                break;
            // Refresh sets entry mode back to "number"; since a successful save triggers refresh
            // in afterDoOperation, a saved form returns to that mode, which setOperationVisible
            // turns into "operation" when auditing is not required.
            case "refresh":
                this.resetEntryWay();
                break;
            case "batchgenerate":
                this.showBatchGenerateForm(args);
                break;
            case "setentryenable":
                this.setOperationVisible();
                break;
            case "disable":
                if (operate.getOption().tryGetVariableValue("operation", new RefObject<>())) {
                    break;
                }
                // The first disable attempt is always cancelled for a confirmation; a Yes
                // re-invokes disable with the option variable, which the check above lets through.
                args.setCancel(true);
                this.getView().showConfirm(ResManager.loadKDString("被禁用的期间类型下的所有期间将不可再用，已被引用的期间不受影响，确认继续禁用？",
                    "CalPeriodEdit_51", "swc-hsbs-formplugin"), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener("disable", this));
                break;
            default:
                break;
        }
    }

    /**
     * Marks the tax date properties themselves mandatory, while setTaxPeriodVisual only changes
     * the edit controls; the property objects belong to the entity type cloned in getEntityType.
     */
    private void setBackEndTaxPeriodVisual() {
        DateTimeEdit taxStartDateEdit = this.getView().getControl(FIELD_TAXSTARTDATE);
        DateTimeEdit taxEndDateEdit = this.getView().getControl(FIELD_TAXENDDATE);
        DateTimeProp taxStartDateEditProperty = (DateTimeProp) (taxStartDateEdit.getProperty());
        taxStartDateEditProperty.setMustInput(true);
        DateTimeProp taxEndDateEditProperty = (DateTimeProp) (taxEndDateEdit.getProperty());
        taxEndDateEditProperty.setMustInput(true);
    }

    /**
     * Follows up completed operations: a new row inherits the header frequency, entering edit mode
     * unlocks unreferenced rows and swaps maintenance for row buttons, and a save-type operation
     * refreshes on success or redraws the grid on failure so values cleared during checks become
     * visible.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate operate = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "newentry":
                this.getModel().setValue("periodcalfrequency",
                    this.getModel().getDataEntity().getDynamicObject("calfrequency"));
                // A count of one means the row just added is the first, so header frequency fields
                // lock now; later rows find them already locked.
                if (this.getModel().getEntryRowCount("entryentity") == 1) {
                    this.setFrequencyEnableByEntryNums(false);
                }
                break;
            case "donothing_editentry":
                IPageCache pageCache = this.getPageCache();
                pageCache.put("entryway", "operation");
                this.setEntryFieldEnableByStatus(true);
                this.setFrequencyEnable();
                this.setEntryOperateVisible(Boolean.FALSE);
                this.setFrequencyFlexVisible(this.getDynamicObject().getString("calfrequency.type"));
                break;
            case "submit":
            case "save":
            case "entrysave":
            case "audit":
                OperationResult saveOperationResult = afterDoOperationEventArgs.getOperationResult();
                if (saveOperationResult.isSuccess()) {
                    this.getView().invokeOperation("refresh");
                } else {
                    this.getView().updateView("entryentity");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each dialog id matches the ConfirmCallBackListener that raised it. Confirmed submit, batch
     * generation and disable are re-invoked with the option variable so their pre-checks stand
     * aside; deletion runs batchDeleteEntry directly.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        switch (callBackId) {
            case "deleteentry":
                if (MessageBoxResult.Yes.equals(event.getResult())) {
                    this.batchDeleteEntry();
                }
                break;
            case "submit":
                if (MessageBoxResult.Yes.equals(event.getResult())) {
                    this.getView().invokeOperation(callBackId, this.createOperateOption());
                }
                break;
            // This id is attached to plain information messages, so the grid is redrawn whatever
            // button closed them, showing values that validation just cleared.
            case "updateEntryEntityView":
                this.resetEntryFiledValue();
                this.setOperationVisible();
                break;
            case "batchgenerate":
                if (MessageBoxResult.Yes.equals(event.getResult())) {
                    this.getView().invokeOperation("batchgenerate", this.createOperateOption());
                }
                break;
            case "disable":
                if (MessageBoxResult.Yes.equals(event.getResult())) {
                    this.getView().invokeOperation("disable", this.createOperateOption());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles dialogs that return to this form: the date-span confirmation from validateEntryData,
     * the batch-generation form and the batch-generation result form.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case "save":
            case "saveandnew":
            case "entrysave":
                // The save is re-invoked with the option variable only when the dialog returns a
                // Boolean; any other return, null included, leaves the original operation
                // cancelled.
                Object entrySaveReturnData = closedCallBackEvent.getReturnData();
                if (entrySaveReturnData instanceof Boolean) {
                    this.getView().invokeOperation(actionId, this.createOperateOption());
                }
                break;
            case "submit":
            case "audit":
                this.submitAndAuditCloseCallBack(closedCallBackEvent, actionId);
                break;
            // The batch form returns its settings, or null when closed without generating. The
            // header frequency key is added, rows are generated through the frequency service, and
            // the whole grid is then checked for overlapping ranges.
            case "batchgenerate":
                BatchGenerateReturnInfo batchGenerateReturnInfo =
                    (BatchGenerateReturnInfo)closedCallBackEvent.getReturnData();
                if (batchGenerateReturnInfo != null) {
                    batchGenerateReturnInfo.setCalFrequencyPkValue((Long)this.getModel().getDataEntity()
                        .getDynamicObject("calfrequency").getPkValue());
                    int[] rows = this.batchGenerateCalPeriod(batchGenerateReturnInfo);
                    Map<Integer, DynamicObject> repeatIndexs = this.validateRepeatDatesd();
                    // On any overlap, every row just generated is removed, not only the
                    // overlapping ones, so a batch is added entirely or not at all; the result
                    // form lists the overlapping ranges.
                    if (repeatIndexs.size() > 0) {
                        this.getModel().deleteEntryRows("entryentity", rows);
                    }
                    this.showBatchGenerateResultForm(batchGenerateReturnInfo, repeatIndexs);
                }
                break;
            case "updateEntryEntityView":
                this.resetEntryFiledValue();
                this.setOperationVisible();
                break;
            default:
                break;
        }
    }

    /**
     * Once the grid is empty, the frequency, start-rule, country and numbering fields unlock
     * again, because their locks depend only on the grid having rows.
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs args) {
        if (this.getModel().getEntryRowCount("entryentity") == 0) {
            this.setFrequencyEnableByEntryNums(true);
            this.setPeriodNumberEnableByEntryNums();
        }
        this.getView().updateView("entryentity");
    }

    /**
     * When opened from a list, the list's cached entry mode is removed so a later open does not
     * inherit it through setOperationVisible's parent-cache fallback; the list is refreshed and
     * the queued actions are sent to its view.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        IFormView parentView = this.getView().getParentView();
        if (parentView != null && SWCStringUtils.equals("bos_list", parentView.getEntityId())) {
            IPageCache parentPageCache = parentView.getPageCache();
            parentPageCache.remove("entryway");
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
        }
    }

    /**
     * Reacts to single field edits; date changes pass through two checks before linked fields are
     * filled.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        switch (fieldKey) {
            case "useorg":
                this.setFrequencyFlexVisible(this.getDynamicObject().getString("calfrequency.type"));
                this.setFrequencyEnableByEntryNums(true);
                break;
            case "calfrequency":
                DynamicObject calFrequency = this.getDynamicObject()
                    .getDynamicObject("calfrequency");
                // 频度为空时传null, 否则传频度的类型
                if (calFrequency != null) {
                    String type = calFrequency.getString("type");
                    // The type picks which CalPeriodFrequencyService sets the rule groups'
                    // visibility; a cleared frequency passes null.
                    this.setFrequencyFlexVisible(type);
                } else {
                    this.setFrequencyFlexVisible(null);
                }
                break;
            case "halfmonthfirstday":
            case "halfmonthsecday":
                this.validateHalfMonthRule(this.getDynamicObject(), fieldKey);
                break;
            case "periodnumbersubject":
            case "periodnumberprefix":
            case "periodnumbersuffix":
            case "serialnumber":
                this.generateSampleNumber();
                break;
            case "startdate":
            case "enddate":
                // Each step receives the previous result: if the overlap check clears the value
                // and returns false, validatorDateRule returns false at once and
                // setGangedFieldValue does nothing, so linked fields are filled only from an end
                // date that passed both checks.
                Boolean flag = this.validatorDateOverlap(fieldKey, args);
                flag = this.validatorDateRule(fieldKey, flag, args);
                this.setGangedFieldValue(fieldKey, flag);
                break;
            case FIELD_TAXSTARTDATE:
            case FIELD_TAXENDDATE:
                this.validateTaxPeriodDate(fieldKey, args);
                break;
            case "periodyear":
            case "perioddate":
                this.checkPeriodDate(fieldKey);
                break;
            case "country":
                // The frequency lookup is filtered by country in beforeF7Select, so a frequency
                // picked under the previous country is cleared.
                this.getModel().setValue("calfrequency", null);
                this.setTaxPeriodVisual();
                break;
            case "areatype":
                this.setCountryVisibleAndMustInput();
                setTaxPeriodVisual();
                break;
            default:
                break;
        }
    }

    /**
     * Area type "2" requires a country before the frequency lookup opens and then filters by that
     * country's key; area type "1" filters with 0L; any other area type leaves the lookup
     * unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        switch (fieldKey) {
            case "calfrequency":
                DynamicObject country = (DynamicObject)this.getModel().getValue("country");
                String areaType = (String)this.getModel().getValue("areatype");
                if (country == null && SWCStringUtils.equals("2", areaType)) {
                    evt.setCancel(true);
                    this.getView()
                        .showTipNotification(ResManager.loadKDString("请先维护国家/地区。", "CalPeriodEdit_26",
                            "swc-hsbs-formplugin"));
                } else if (country != null && SWCStringUtils.equals("2", areaType)) {
                    CalFrequencyFilterHelper.setCalFrequencyFilter(evt, (Long)country.getPkValue());
                } else if (SWCStringUtils.equals("1", areaType)) {
                    CalFrequencyFilterHelper.setCalFrequencyFilter(evt, 0L);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置地区类型和国家/地区的是否必填
     */
    private void setCountryVisibleAndMustInput() {
        // Area type "1" clears country and frequency and hides country through setFieldMustInput;
        // area type "2" clears frequency and makes country visible and required. Any other value
        // changes nothing.
        String areaType = (String)this.getModel().getValue("areatype");
        if (SWCStringUtils.equals("1", areaType)) {
            this.getModel().setValue("country", null);
            this.getModel().setValue("calfrequency", null);
            setFieldMustInput(false, "country");
        } else if (SWCStringUtils.equals("2", areaType)) {
            this.getModel().setValue("calfrequency", null);
            this.getView().setVisible(Boolean.TRUE, "country");
            setFieldMustInput(true, "country");
        }
    }

    /**
     * 初始化国家地区是否可见，必填
     */
    private void initCountryVisibleAndMustInput() {
        // Unlike setCountryVisibleAndMustInput, no values are cleared, since this runs on loaded
        // or new data; any area type other than "1", empty included, makes country visible and
        // required.
        String areaType = (String)this.getModel().getValue("areatype");
        if (SWCStringUtils.equals("1", areaType)) {
            setFieldMustInput(false, "country");
        } else {
            setFieldMustInput(true, "country");
        }
    }

    /**
     * 查询期间信息是否被引用
     */
    private void setRefStatus() {
        // 计算期间分录数量
        int entryRowCount = this.getEntryRowCount();
        // key为期间分录index,value为当前分录DynamicObject
        Map<Integer, DynamicObject> calPeriodMap = new HashMap<>(16);
        // 被引用的期间分录index
        List<Integer> calPeriodIndexs = this.getRefDynamicObject(entryRowCount, calPeriodMap);
        // Flags are only raised to 1 here, never lowered; because getRefDynamicObject skips rows
        // already flagged, each call queries only rows not yet marked.
        for (Integer calPeriodIndex : calPeriodIndexs) {
            DynamicObject entryDynamicObject = this.getEntryDynamicObject(calPeriodIndex);
            entryDynamicObject.set("refstatus", 1);
        }
    }

    /**
     * 校验期间的引用状态是否未发生变化
     */
    private boolean validateRefStatus(int entryRowCount, Map<Integer, DynamicObject> calPeriodMap) {
        // Returns true when no row has become referenced since it was last flagged. As a side
        // effect calPeriodMap is filled with every row and reference messages are cached.
        return this.alteredCalPeriodIndex(entryRowCount, calPeriodMap).isEmpty();
    }

    /**
     * 比较分录中引用状态是否有所变化
     */
    private List<Integer> alteredCalPeriodIndex(int entryRowCount, Map<Integer, DynamicObject> calPeriodMap) {
        // 实际已被引用,但呈现状态为未引用的分录
        List<Integer> alteredCalPeriodIndex = new ArrayList<>(entryRowCount);
        // 根据分录主键调用引用服务获取目前被引用的期间分录
        List<Integer> calPeriodIndexs = this.getRefDynamicObject(entryRowCount, calPeriodMap);
        // getRefDynamicObject only queries unflagged rows, so every index it returns belongs to a
        // row not shown as referenced, and any newly found reference lands in this list.
        for (Integer calPeriodIndex : calPeriodIndexs) {
            DynamicObject calPeriod = calPeriodMap.get(calPeriodIndex);
            // 校验分录在列表上是否呈现为引用
            if (!this.isRef(calPeriod)) {
                alteredCalPeriodIndex.add(calPeriodIndex);
            }
        }
        return alteredCalPeriodIndex;
    }

    /**
     * 分录是否被引用
     */
    private boolean isRef(DynamicObject calPeriod) {
        // Only a refstatus that reads as "1" counts as referenced; null or any other value counts
        // as unreferenced.
        return SWCStringUtils.equals("1", calPeriod.getString("refstatus"));
    }

    /**
     * 获取被引用的期间分录index
     */
    private List<Integer> getRefDynamicObject(int entryRowCount, Map<Integer, DynamicObject> calPeriodMap) {
        // key为期间id，value 为分录index 分录的主键和索引的映射
        Map<Long, Integer> PkIndexMapping = new HashMap<>(entryRowCount);
        // Every row goes into calPeriodMap, but only rows with a non-zero key not yet flagged are
        // checked. Example: keys 101, 0, 103 with 103 referenced sends 101 and 103, gets 103 back,
        // and returns index 2.
        List<Long> calPeriodIds = new ArrayList<>(entryRowCount);
        for (int index = 0; index < entryRowCount; index++) {
            DynamicObject entryDynamicObject = this.getEntryDynamicObject(index);
            calPeriodMap.put(index, entryDynamicObject);
            // 获取分录主键
            Long pkValue = (Long)entryDynamicObject.getPkValue();
            // 主键不为0且分录尚未标记为引用
            if (pkValue != 0 && !this.isRef(entryDynamicObject)) {
                PkIndexMapping.put(pkValue, index);
                calPeriodIds.add(pkValue);
            }
        }
        // 所有被引用的calPeriodPKs
        List<Long> calPeriodPKs = this.baseDataCheckRefrence(calPeriodIds);
        List<Integer> calPeriodIndexs = new ArrayList<>(10);
        for (Long calPeriodPK : calPeriodPKs) {
            Integer calPeriodIndex = PkIndexMapping.get(calPeriodPK);
            calPeriodIndexs.add(calPeriodIndex);
        }
        return calPeriodIndexs;
    }

    /**
     * 校验 calPeriodIds 对应的期间dynamicobject 是否被引用 如果被引用会缓存提示语句
     */
    private List<Long> baseDataCheckRefrence(List<Long> calPeriodIds) {
        // An empty id list returns at once without a service call. Otherwise the first id's object
        // is loaded only to obtain the entity type the reference checker needs; the keys of the
        // result map are the referenced ids.
        ArrayList<Long> calPeriodPKs = new ArrayList<>(10);
        if (calPeriodIds.isEmpty()) {
            return calPeriodPKs;
        }
        SWCDataServiceHelper calPeriodTypeHelper = new SWCDataServiceHelper("hsbs_calperiod");
        DynamicObject dynamicObject = calPeriodTypeHelper.generateDynamicObject(calPeriodIds.get(0), "number,name");
        BasedataEntityType basedataEntityType = (BasedataEntityType)dynamicObject.getDataEntityType();
        Map<Object, BaseDataCheckRefrenceResult> checkResult =
            baseDataCheckRefrence(basedataEntityType, calPeriodIds.toArray());
        // 缓存引用提示信息
        this.cacheReferenceMessage(checkResult);
        for (Object calPeriodPK : checkResult.keySet()) {
            calPeriodPKs.add((Long)calPeriodPK);
        }
        return calPeriodPKs;
    }

    /**
     * For each referenced id, resolves the referencing entity's display name and the display name
     * of the referencing field, falling back to the raw column name, and caches the message for
     * getDeleteRowsIndex to show when deletion of that row is refused.
     */
    private void cacheReferenceMessage(Map<Object, BaseDataCheckRefrenceResult> checkResult) {
        for (Map.Entry<Object, BaseDataCheckRefrenceResult> entry : checkResult.entrySet()) {
            BaseDataCheckRefrenceResult refrenceResult = entry.getValue();
            MainEntityType refMainType =
                EntityMetadataCache.getDataEntityType(refrenceResult.getRefenceKey().getRefEntityKey());
            String billName = refMainType.getDisplayName().toString();
            String fieldName = refrenceResult.getRefenceKey().getRefCol();
            for (IDataEntityProperty property : refMainType.getAllFields().values()) {
                // A field matches when its alias equals the reference column; a multi-select base
                // data field matches when the column is "fbasedataid" and the reference table
                // equals its alias.
                if (property instanceof IFieldHandle && StringUtils.equalsIgnoreCase(property.getAlias(),
                    refrenceResult.getRefenceKey().getRefCol())) {
                    fieldName = ((IFieldHandle)property).getDisplayName().toString();
                    break;
                }
                if ((property instanceof MulBasedataProp)
                    && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefCol(), "fbasedataid")
                    && StringUtils.equalsIgnoreCase(refrenceResult.getRefenceKey().getRefTable(),
                        property.getAlias())) {
                    fieldName = property.getDisplayName().toString();
                    break;
                }
            }
            IPageCache pageCache = this.getPageCache();
            // The key is the period key as a string, the same form getDeleteRowsIndex uses to read
            // it back.
            pageCache.put(entry.getKey().toString(),
                MessageFormat
                    .format(ResManager.loadKDString("存在引用不能被删除，“{0}”的字段“{1}”引用了此资料数据。", "CalPeriodEdit_49",
                        "swc-hsbs-formplugin"), billName, fieldName));
        }
    }

    /**
     * 基础资料校验引用
     */
    private static Map<Object, BaseDataCheckRefrenceResult> baseDataCheckRefrence(BasedataEntityType baseEntityType,
        Object[] objIds) {
        BaseDataCheckRefrence checker = new BaseDataCheckRefrence();
        checker.setDraftValidReference(false);
        return checker.checkRef(baseEntityType, objIds);
    }

    /**
     * 校验期间类型的半月起始日规范
     */
    private void validateHalfMonthRule(DynamicObject dataEntity, String field) {
        // Unset days read as 0, so checks wait until both days are chosen. Equal days clear the
        // field just edited; a gap outside 13 to 16 only warns and keeps the value. Example: days
        // 1 and 16 give 15 and pass; days 1 and 20 give 19 and warn.
        int firstSelectDay = dataEntity.getInt("halfmonthfirstday");
        int secSelectDay = dataEntity.getInt("halfmonthsecday");
        if (firstSelectDay == 0 || secSelectDay == 0) {
            return;
        }
        // 如果第一起始日与第二起始日相等，不给予填写
        if (firstSelectDay == secSelectDay) {
            getModel().beginInit();
            dataEntity.set(field, null);
            getModel().endInit();
            this.getView().showMessage(
                ResManager.loadKDString("首起始日与次起始日不能相等，请重新填写。", "CalPeriodEdit_48", "swc-hsbs-formplugin"));
            return;
        }
        int interval = Math.abs(secSelectDay - firstSelectDay);
        if (interval < 13 || interval > 16) {
            this.getView().showMessage(
                ResManager.loadKDString("两个起始日的日期间隔不符合频度类型为半月的日期规范，若有误请进行修改。", "CalPeriodEdit_2",
                    "swc-hsbs-formplugin"));
        }
    }

    /**
     * 刷新分录视图
     */
    private void resetEntryFiledValue() {
        this.getView().updateView("entryentity");
    }

    /**
     * 构造操作参数
     */
    private OperateOption createOperateOption() {
        // beforeDoOperation only tests whether "operation" is present, so the stored "true" text
        // is never read.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("operation", "true");
        return operateOption;
    }

    /**
     * 提交审核回调
     */
    private void submitAndAuditCloseCallBack(ClosedCallBackEvent closedCallBackEvent, String operationKey) {
        // After the date-span confirmation of a submit or audit returns a Boolean, an empty grid
        // still asks about continuing without rows; otherwise the operation is re-invoked with the
        // option variable.
        Object submitReturnData = closedCallBackEvent.getReturnData();
        if (submitReturnData instanceof Boolean) {
            int entryRowCount = this.getEntryRowCount();
            if (entryRowCount == 0) {
                submitShowConfirm();
            } else {
                this.getView().invokeOperation(operationKey, this.createOperateOption());
            }
        }
    }

    /**
     * 提交时期间分录为空的确认提示
     */
    private void submitShowConfirm() {
        // A Yes answer arrives in confirmCallBack under id "submit", which re-invokes submit with
        // the option variable.
        this.getView()
            .showConfirm(
                String
                    .format(Locale.ROOT,
                        ResManager.loadKDString("%s: 期间分录内容为空，是否继续？", "CalPeriodEdit_38",
                            "swc-hsbs-formplugin"),
                        this.getModel().getDataEntity().getString("number")),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("submit", this));
    }

    /**
     * 校验分录数据，重复的开始日期与结束日期
     */
    private void validateEntryData(BeforeDoOperationEventArgs args, String operateKey,
        Map<Integer, DynamicObject> calPeriodMap) {
        // Runs four checks in order and stops at the first failure. Overlapping dates, a missing
        // serial width and a duplicate year-month cancel outright; date spans that do not fit the
        // frequency cancel but open a confirmation whose closed callback can re-run the operation.
        int entryRowCount = this.getEntryRowCount();
        boolean repeatDateResult = this.validateRepeatDate(entryRowCount, calPeriodMap);
        if (!repeatDateResult) {
            this.getView().showMessage(
                ResManager.loadKDString("存在重复的期间开始日期与结束日期。", "CalPeriodEdit_39", "swc-hsbs-formplugin"),
                MessageTypes.Default, new ConfirmCallBackListener("updateEntryEntityView", this));
            args.setCancel(true);
            return;
        }
        // The header frequency type must name a CalFrequencyEnum constant, since
        // validateSerialNumber calls CalFrequencyEnum.valueOf, which throws on null or unknown
        // names.
        String frequency = this.getDynamicObject().getString("calfrequency.type");
        boolean serialNumberResult = this.validateSerialNumber(frequency);
        if (serialNumberResult) {
            this.getView()
                .showMessage(ResManager.loadKDString(
                    "当频度类型为 “其他、日、周、双周、半月” 时，为避免生成的期间编码重复，请维护“流水号位数”字段的值。",
                    "CalPeriodEdit_0", "swc-hsbs-formplugin"));
            args.setCancel(true);
            return;
        }
        boolean uniqueDateResult = this.uniquePeriodDate(frequency, entryRowCount, calPeriodMap);
        if (uniqueDateResult) {
            this.getView()
                .showMessage(ResManager.loadKDString(
                    "存在重复的所属年月会导致期间编码生成错误，请修改重复的“所属年月”字段值。", "CalPeriodEdit_1",
                    "swc-hsbs-formplugin"));
            args.setCancel(true);
            return;
        }
        List<String> dateFailMessages = this.validateDateStandard(frequency, entryRowCount, calPeriodMap);
        if (!dateFailMessages.isEmpty()) {
            args.setCancel(true);
            String title = this.getOperationConfirmTitle(frequency);
            String operationName = this.getOperationName(operateKey);
            FormShowParameter operationResultParameter = SWCShowFormServiceHelper
                .getOperationConfirmParameter(new CloseCallBack(this, operateKey), operationName, title, dateFailMessages,
                    true);
            this.getView().showForm(operationResultParameter);
        }
    }

    /**
     * 校验重复的开始日期与结束日期
     */
    private boolean validateRepeatDate(int entryRowCount, Map<Integer, DynamicObject> calPeriodMap) {
        // Compares every pair i < j with a closed-interval test, start i <= end j and end i >=
        // start j, so ranges sharing only a boundary day overlap. Rows missing either date are
        // skipped, and index j is added once per overlapping pair, so it can repeat.
        List<Integer> repeatIndexs = new ArrayList<>(entryRowCount);
        IDataModel model = this.getModel();
        if (entryRowCount > 1) {
            for (int index = 0; index < entryRowCount; index++) {
                DynamicObject target = calPeriodMap.get(index);
                Date targetStartDate = target.getDate("startdate");
                Date targetEndDate = target.getDate("enddate");
                for (int j = index + 1; j < entryRowCount; j++) {
                    DynamicObject source = calPeriodMap.get(j);
                    Date sourceStartDate = source.getDate("startdate");
                    Date sourceEndDate = source.getDate("enddate");
                    if (targetStartDate == null || targetEndDate == null || sourceStartDate == null
                        || sourceEndDate == null) {
                        continue;
                    }
                    if (targetStartDate.getTime() <= sourceEndDate.getTime()
                        && targetEndDate.getTime() >= sourceStartDate.getTime()) {
                        repeatIndexs.add(j);
                    }
                }
            }
        }
        // The later row of each overlapping pair has its dates cleared. The result is true only
        // when no overlap was found.
        if (repeatIndexs.size() > 0) {
            for (int index : repeatIndexs) {
                DynamicObject dynamicObject = model.getEntryRowEntity("entryentity", index);
                dynamicObject.set("startdate", null);
                dynamicObject.set("enddate", null);
            }
        }
        return repeatIndexs.size() == 0;
    }

    /**
     * 重置维护分录方式为编号栏位录入
     */
    private void resetEntryWay() {
        IPageCache pageCache = this.getPageCache();
        pageCache.put("entryway", "number");
    }

    /**
     * 结束日期变更后联动设置所属年份、所属年月等字段
     */
    private void setGangedFieldValue(String field, Boolean flag) {
        // Only an end date that passed both date checks goes on. The row comes from the grid's
        // current row, and year and year-month come from the end date through the "yyyy" and
        // "yyyy-MM" patterns, so only those parts carry over.
        if (!SWCStringUtils.equals(field, "enddate") || !flag) {
            return;
        }
        int currentRowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObject dynamicObject = this.getEntryDynamicObject(currentRowIndex);
        Date currentEndDate = dynamicObject.getDate("enddate");
        try {
            // 根据结束日期设置相关联的值
            dynamicObject.set("periodyear", SWCDateTimeUtils.formatDateToDate(currentEndDate, "yyyy"));
            dynamicObject.set("perioddate", SWCDateTimeUtils.formatDateToDate(currentEndDate, "yyyy-MM"));
        } catch (ParseException e) {
            // A parse failure is logged and rethrown as a KDBizException whose text is the full
            // stack trace.
            logger.error("CalPeriodTypeEdit_setGangedFieldValue_error", e);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(e));
        }
        // 比率日期和支付日期为空时,取结束日期
        if (dynamicObject.getDate("ratedate") == null) {
            dynamicObject.set("ratedate", currentEndDate);
        }
        if (dynamicObject.getDate("paydate") == null) {
            dynamicObject.set("paydate", currentEndDate);
        }
        this.getView().updateView("entryentity");
    }

    /**
     * 频度类型为年、半年、季度、月，根据所属年月处理相同月份
     */
    private boolean uniquePeriodDate(String frequency, int entryRowCount, Map<Integer, DynamicObject> calPeriodMap) {
        // Applies only when numbering by "perioddate" with year, half-year, season or month
        // frequency. Rows are grouped by the "yyyy/MM" text of their year-month with one-based row
        // numbers; rows one and three in the same month give a list of two, and true is returned.
        String periodNumberSubject = this.getDynamicObject().getString("periodnumbersubject");
        if (SWCStringUtils.equals(periodNumberSubject, "perioddate")
            && Arrays.asList(UNIQUE_PERIOD_DATE).contains(CalFrequencyEnum.valueOf(frequency))) {
            HashMap<String, List<Integer>> belongYearMonthMap = new HashMap<>(entryRowCount);
            for (int index = 0; index < entryRowCount; index++) {
                DynamicObject dynamicObject = calPeriodMap.get(index);
                Date date = dynamicObject.getDate("perioddate");
                if (date != null) {
                    String belongYearMonth = SWCDateTimeUtils.format(date, "yyyy/MM");
                    if (!belongYearMonthMap.containsKey(belongYearMonth)) {
                        belongYearMonthMap.put(belongYearMonth, new ArrayList<>(10));
                    }
                    belongYearMonthMap.get(belongYearMonth).add(index + 1);
                }
            }
            for (Map.Entry<String, List<Integer>> entry : belongYearMonthMap.entrySet()) {
                List<Integer> value = entry.getValue();
                if (value.size() > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 校验期间的日期范围是否为适合频度的日期范围
     */
    private List<String> validateDateStandard(String frequency, int entryRowCount,
        Map<Integer, DynamicObject> calPeriodMap) {
        // Collects one message per row whose day span fails dateDiff, showing both dates in the
        // user's format. A row lacking either date is skipped.
        List<String> failMessages = new ArrayList<>(entryRowCount);
        for (int index = 0; index < entryRowCount; index++) {
            DynamicObject dynamicObject = calPeriodMap.get(index);
            StringBuilder stringBuilder = new StringBuilder();
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            if (startDate == null || endDate == null) {
                continue;
            }
            // The day difference is one less than the inclusive day count: a row from the 1st to
            // the 31st of a month gives 30.
            long interval = SWCDateTimeUtils.dateDiff("d", startDate, endDate);
            boolean flag = this.dateDiff(frequency, interval);
            if (flag) {
                String start =
                    ResManager.loadKDString("期间开始日期", "CalPeriodEdit_13", "swc-hsbs-formplugin");
                String end = ResManager.loadKDString("期间结束日期", "CalPeriodEdit_14", "swc-hsbs-formplugin");
                stringBuilder.append(start);
                stringBuilder.append('-');
                stringBuilder.append(end);
                stringBuilder.append('：');
                stringBuilder.append(SWCDateTimeUtils.format(startDate, SWCDateTimeUtils.getUserDateFormat()));
                stringBuilder.append('-');
                stringBuilder.append(SWCDateTimeUtils.format(endDate, SWCDateTimeUtils.getUserDateFormat()));
                failMessages.add(stringBuilder.toString());
            }
        }
        return failMessages;
    }

    /**
     * 根据频度类型和日期间隔校验日期范围是否不符合频度类型
     */
    private boolean dateDiff(String frequency, long interval) {
        // Returns true when the span does not fit. Bounds are day differences, one less than the
        // inclusive counts quoted by getOperationConfirmTitle: MONTH accepts 27 to 30 where the
        // title says 28 to 31, and WEEK accepts only 6, seven days inclusive. DAY and OTHER never
        // fail.
        CalFrequencyEnum calFrequencyEnum = CalFrequencyEnum.valueOf(frequency);
        switch (calFrequencyEnum) {
            case MONTH:
                return interval < 27 || interval > 30;
            case HALF_MONTH:
                return interval < 12 || interval > 15;
            case WEEK:
                return interval != 6;
            case BIWEEKLY:
                return interval != 13;
            case SEASON:
                return interval < 88 || interval > 91;
            case HALF_YEAR:
                return interval < 180 || interval > 183;
            case YEAR:
                return interval < 364 || interval > 365;
            default:
                return false;
        }
    }

    /**
     * Only reached with a frequency dateDiff can fail, because validateEntryData builds the title
     * only when failures exist; DAY and OTHER would leave both placeholders empty.
     */
    private String getOperationConfirmTitle(String frequency) {
        String stanard = "";
        String frequencyName = "";
        CalFrequencyEnum calFrequencyEnum = CalFrequencyEnum.valueOf(frequency);
        switch (calFrequencyEnum) {
            case MONTH:
                stanard = ResManager.loadKDString("介于28至31", "CalPeriodEdit_6", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("月", "CalPeriodEdit_32", "swc-hsbs-formplugin");
                break;
            case HALF_MONTH:
                stanard = ResManager.loadKDString("介于13至16", "CalPeriodEdit_7", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("半月", "CalPeriodEdit_31", "swc-hsbs-formplugin");
                break;
            case WEEK:
                stanard = ResManager.loadKDString("等于7", "CalPeriodEdit_8", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("周", "CalPeriodEdit_29", "swc-hsbs-formplugin");
                break;
            case BIWEEKLY:
                stanard = ResManager.loadKDString("等于14", "CalPeriodEdit_9", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("双周", "CalPeriodEdit_30", "swc-hsbs-formplugin");
                break;
            case SEASON:
                stanard = ResManager.loadKDString("介于89至92", "CalPeriodEdit_10", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("季度", "CalPeriodEdit_33", "swc-hsbs-formplugin");
                break;
            case HALF_YEAR:
                stanard = ResManager.loadKDString("介于181至184", "CalPeriodEdit_11", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("半年", "CalPeriodEdit_34", "swc-hsbs-formplugin");
                break;
            case YEAR:
                stanard = ResManager.loadKDString("为365或366", "CalPeriodEdit_12", "swc-hsbs-formplugin");
                frequencyName = ResManager.loadKDString("年", "CalPeriodEdit_35", "swc-hsbs-formplugin");
                break;
            default:
                break;
        }
        return MessageFormat
            .format(ResManager.loadKDString("频度类型为{0}的期间，期间开始日期与期间结束日期的间隔应当{1}，存在不符合规范的数据，是否继续？", "CalPeriodEdit_5",
                "swc-hsbs-formplugin"), frequencyName, stanard);
    }

    /**
     * 获取当前执行的操作名称，用于页面提示
     *
     * @param operateKey 当前的操作标识
     * @return 当前的操作名称
     */
    private String getOperationName(String operateKey) {
        // Any key other than save, entrysave or submit receives the audit label.
        if (SWCStringUtils.equals(operateKey, "save")
            || SWCStringUtils.equals(operateKey, "entrysave")) {
            return ResManager.loadKDString("保存", "CalPeriodEdit_36", "swc-hsbs-formplugin");
        }
        if (SWCStringUtils.equals(operateKey, "submit")) {
            return ResManager.loadKDString("提交", "CalPeriodEdit_37", "swc-hsbs-formplugin");
        }
        return ResManager.loadKDString("审核", "CalPeriodEdit_50", "swc-hsbs-formplugin");
    }

    /**
     * 频度类型为 “其他、日、周、双周、半月” 时，为避免生成的期间编码重复，校验流水号位数
     */
    private boolean validateSerialNumber(String frequency) {
        // Returns true, meaning failure, only when numbering by "perioddate", the frequency is in
        // MUST_INPUT_SERIAL_NUMBER and the serial width is unset, which reads as 0.
        DynamicObject dataEntity = this.getDynamicObject();
        String subjectcoding = dataEntity.getString("periodnumbersubject");
        CalFrequencyEnum calFrequencyEnum = CalFrequencyEnum.valueOf(frequency);
        if (SWCStringUtils.equals(subjectcoding, "perioddate")
            && Arrays.asList(MUST_INPUT_SERIAL_NUMBER).contains(calFrequencyEnum)) {
            int serialnumber = dataEntity.getInt("serialnumber");
            return serialnumber == 0;
        }
        return false;
    }

    /**
     * 单据分录删除提醒
     */
    private void beforeDeleteEntry(BeforeDoOperationEventArgs args) {
        // 分录选择的行
        int[] selectRows = this.getEntryIndexArrByEntryName("entryentity");
        // With nothing selected the operation runs unchanged. Otherwise it is always cancelled and
        // a confirm shows the count; on Yes, batchDeleteEntry removes the rows itself.
        if (selectRows.length == 0) {
            return;
        }
        args.setCancel(true);
        this.getView()
            .showConfirm(
                String.format(Locale.ROOT,
                    ResManager.loadKDString("你已选择%s条记录，删除后不可恢复，是否继续？", "CalPeriodEdit_18",
                        "swc-hsbs-formplugin"),
                    selectRows.length),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteentry", this));
    }

    /**
     * 操作按钮可见性。
     *
     * <p>
     * 1.期间类型为禁用时，分录不可编辑，维护相关按钮不可见
     * <p>
     * 2.维护分录方式为操作录入或新增时，分录可编辑
     * <p>
     * 3.维护分录方式为编号栏位录入时，分录不可编辑，仅显示维护按钮
     * <p>
     * 4.无维护分录方式时，分录不可编辑，维护相关按钮不可见
     */
    private void setOperationVisible() {
        String enable = (String)this.getModel().getValue("enable");
        // A disabled period type ("0") locks every row and hides all maintenance and row buttons,
        // whatever the entry mode.
        if (SWCStringUtils.equals("0", enable)) {
            this.setEntryFieldEnableByStatus(false);
            this.getView().setVisible(Boolean.FALSE, "maintenance", "batchgenerate",
                "addrow", "delrow", "saveperiodentity", "cancel");
            return;
        }
        IPageCache pageCache = this.getPageCache();
        String enterWay = pageCache.get("entryway");
        logger.info("CalPeriodTypeEdit setOperationVisible: enterWay from self cache={}", enterWay);
        // The entry mode is looked up in this form's cache, then the parent view's cache, then the
        // show parameter's custom parameter; the first non-empty value is copied into this form's
        // cache so later calls find it directly.
        if (SWCStringUtils.isEmpty(enterWay) && this.getView().getParentView() != null) {
            IPageCache parentPageCache = this.getView().getParentView().getPageCache();
            enterWay = parentPageCache.get("entryway");
            logger.info("CalPeriodTypeEdit setOperationVisible: enterWay from parent cache={}", enterWay);
            // put the enterWay from parent page cache to self page cache
            pageCache.put("entryway", enterWay);
        }
        if (SWCStringUtils.isEmpty(enterWay)) {
            enterWay = (String)this.getView().getFormShowParameter().getCustomParam("entryway");
            logger.info("CalPeriodTypeEdit setOperationVisible: enterWay from customParam={}", enterWay);
            if (SWCStringUtils.isNotEmpty(enterWay)) {
                // put the enterWay from the url custom params to self page cache
                pageCache.put("entryway", enterWay);
            }
        }
        // When the period type needs no audit, "number" mode is upgraded to "operation", so rows
        // are editable straight away instead of behind the maintenance button.
        if (SWCStringUtils.equals("number", enterWay) && !this.isNeedAudit()) {
            logger.info("CalPeriodTypeEdit: NUMBER_FIELD_ENTER + !isNeedAudit, switching to OPERATION_ENTER");
            enterWay = "operation";
            pageCache.put("entryway", enterWay);
        }
        logger.info("CalPeriodTypeEdit setOperationVisible: final enterWay={}, isNeedAudit={}"
            , enterWay, isNeedAudit());
        if (SWCStringUtils.isNotEmpty(enterWay)) {
            switch (enterWay) {
                case "operation":
                case "addnew":
                    this.setEntryFieldEnableByStatus(true);
                    this.setEntryOperateVisible(Boolean.FALSE);
                    // 期间维护不需要审核，直接点修改，可以录入分录（审核后不允许修改）
                    if (!isNeedAudit()) {
                        this.getView().invokeOperation("modify");
                    }
                    break;
                case "number":
                    this.setEntryFieldEnableByStatus(false);
                    this.setEntryOperateVisible(Boolean.TRUE);
                    break;
                default:
                    break;
            }
        } else {
            this.setEntryFieldEnableByStatus(false);
            this.getView().setVisible(Boolean.FALSE, "maintenance", "batchgenerate",
                "addrow", "delrow", "saveperiodentity", "cancel");
        }
    }

    /**
     * 按状态设置分录字段是否可编辑
     */
    private void setEntryFieldEnableByStatus(boolean flag) {
        // With flag true, only unreferenced rows become editable and referenced rows stay locked;
        // with flag false every row is locked.
        int entryRowCount = this.getEntryRowCount();
        for (int index = 0; index < entryRowCount; index++) {
            DynamicObject dynamicObject = this.getEntryDynamicObject(index);
            if (flag && this.isRef(dynamicObject)) {
                // 已被引用, 分录不可编辑
                setEntryEntityFieldEnable(Boolean.FALSE, index);
            } else {
                setEntryEntityFieldEnable(flag, index);
            }
        }
    }

    private void setEntryEntityFieldEnable(Boolean flag, int index) {
        this.getView().setEnable(flag, index,
            new String[] {"periodnumber", "periodname", "enddate",
                "startdate", "periodyear", "ratedate", "paydate",
                "perioddate", "taxstartdate", "taxenddate"});
    }

    /**
     * 频度类型录入数根据分录数量联动
     */
    private void setFrequencyEnable() {
        // Frequency, start-rule days, country and area type are editable only while the grid is
        // empty; any row locks them.
        int entryRowCount = this.getEntryRowCount();
        if (entryRowCount == 0) {
            this.getView().setEnable(Boolean.TRUE, "calfrequency", "monthday",
                "halfmonthfirstday", "halfmonthsecday", "weekday",
                "country", "areatype");
        } else {
            this.getView().setEnable(Boolean.FALSE, "calfrequency", "monthday",
                "halfmonthfirstday", "halfmonthsecday", "weekday",
                "country", "areatype");
        }
    }

    /**
     * True collapses both panels, as after loading; false expands them, as for a new record.
     */
    private void setFlexCollapse(boolean flag) {
        Container baseInfoContainer = this.getView().getControl("fs_baseinfo");
        Container periodContainer = this.getView().getControl("flexpanelap2");
        baseInfoContainer.setCollapse(flag);
        periodContainer.setCollapse(flag);
    }

    private void batchDeleteEntry() {
        // Reference flags are refreshed first, so rows referenced since the last check are refused
        // and their messages cached. Only unreferenced selected rows are deleted; the result form
        // appears only when some failed, for example five selected with two referenced reports
        // five, three and two.
        this.setRefStatus();
        // 分录选择的行
        int[] selectRows = this.getEntryIndexArrByEntryName("entryentity");
        List<String> failList = new ArrayList<>(10);
        int[] deleteRows = this.getDeleteRowsIndex(selectRows, failList);
        IEntryOperate model = this.getModel();
        model.deleteEntryRows("entryentity", deleteRows);
        if (!failList.isEmpty()) {
            FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(
                ResManager.loadKDString("删行", "CalPeriodEdit_52", "swc-hsbs-formplugin"),
                MessageFormat.format(
                    ResManager.loadKDString("共{0}条记录，删除成功{1}条，失败{2}条。", "CalPeriodEdit_19",
                        "swc-hsbs-formplugin"),
                    selectRows.length, deleteRows.length, selectRows.length - deleteRows.length),
                failList);
            this.getView().showForm(parameters);
        }
        // An emptied grid unlocks the header fields that row existence had locked.
        if (model.getEntryEntity("entryentity").size() == 0) {
            this.setFrequencyEnableByEntryNums(true);
            this.setPeriodNumberEnableByEntryNums();
        }
        this.setOperationVisible();
    }

    private int[] getDeleteRowsIndex(int[] entryGridSelectRows, List<String> failList) {
        List<Integer> deleteRowList = new ArrayList<>(10);
        IPageCache pageCache = this.getPageCache();
        for (int index : entryGridSelectRows) {
            DynamicObject dynamicObject = this.getEntryDynamicObject(index);
            if (this.isRef(dynamicObject)) {
                // The failure line is the period number followed by the reference message cached
                // by cacheReferenceMessage under that row's key.
                failList.add(String.format(Locale.ROOT,
                    "%s：" + pageCache.get(dynamicObject.getPkValue().toString()),
                    dynamicObject.getString("periodnumber")));
            } else {
                deleteRowList.add(index);
            }
        }
        return deleteRowList.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * 当所属年份或所属年月改变时，判断其值是否与该期间的开始结束时间的月份是否一致，若不一致，进行提示
     */
    private void checkPeriodDate(String fieldKey) {
        // The row comes from the client's grid selection; with nothing selected, no check is made.
        // Only a tip is shown and the value is kept, and after a mismatch with the start date the
        // end date is not compared, so the tip appears once.
        int rowIndex = this.getCurrentRowIndex();
        if (rowIndex < 0) {
            return;
        }
        DynamicObject dynamicObject = this.getEntryDynamicObject(rowIndex);
        Date fieldValue = dynamicObject.getDate(fieldKey);
        if (fieldValue == null) {
            return;
        }
        Date startDate = dynamicObject.getDate("startdate");
        Date endDate = dynamicObject.getDate("enddate");
        String format = "";
        // 所属年份
        if (fieldKey.equals("periodyear")) {
            // Compares only the year text; a year field in one year against a start date in the
            // previous year triggers the tip.
            format = "yyyy";
            if (startDate != null
                && !SWCDateTimeUtils.format(startDate, format).equals(SWCDateTimeUtils.format(fieldValue, format))) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("所属年份与期间开始日期/期间结束日期所在年份不一致，可能导致数据错误。", "CalPeriodEdit_22",
                            "swc-hsbs-formplugin"));
                return;
            }
            if (endDate != null
                && !SWCDateTimeUtils.format(endDate, format).equals(SWCDateTimeUtils.format(fieldValue, format))) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("所属年份与期间开始日期/期间结束日期所在年份不一致，可能导致数据错误。", "CalPeriodEdit_22",
                            "swc-hsbs-formplugin"));
            }
            // 所属年月
        } else {
            // Compares year and month through the "yyyy/MM" text, so any day within the same month
            // agrees.
            format = "yyyy/MM";
            if (startDate != null
                && !SWCDateTimeUtils.format(startDate, format).equals(SWCDateTimeUtils.format(fieldValue, format))) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("所属年月与期间开始日期/期间结束日期所在月份不一致，可能导致数据错误。", "CalPeriodEdit_23",
                            "swc-hsbs-formplugin"));
                return;
            }
            if (endDate != null
                && !SWCDateTimeUtils.format(endDate, format).equals(SWCDateTimeUtils.format(fieldValue, format))) {
                this.getView()
                    .showTipNotification(
                        ResManager.loadKDString("所属年月与期间开始日期/期间结束日期所在月份不一致，可能导致数据错误。", "CalPeriodEdit_23",
                            "swc-hsbs-formplugin"));
            }
        }
    }

    /**
     * Checks the changed date alone against every other row with both dates, inclusively: a date
     * equal to another row's start or end counts as overlap. On a hit the value is cleared, a
     * message names the clashing row (one-based) and false is returned.
     */
    private Boolean validatorDateOverlap(String field, PropertyChangedArgs args) {
        // 获取开始日期结束日期所在分录的位置,判断日期是否重叠
        int entryCurrentRowIndex = args.getChangeSet()[0].getRowIndex();
        if (entryCurrentRowIndex == -1) {
            return Boolean.FALSE;
        }
        DynamicObject currentDynamicObject = this.getEntryDynamicObject(entryCurrentRowIndex);
        // 获取当前日期
        Date currentDate = currentDynamicObject.getDate(field);
        // A cleared date returns false, so the range check and linked-field filling are skipped.
        if (currentDate == null) {
            return Boolean.FALSE;
        }
        int total = this.getEntryRowCount();
        for (int index = 0; index < total; index++) {
            // 判断是否是当前行
            if (index == entryCurrentRowIndex) {
                continue;
            }
            DynamicObject dynamicObject = this.getEntryDynamicObject(index);
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            if (startDate == null || endDate == null) {
                continue;
            }
            if (!startDate.after(currentDate) && !endDate.before(currentDate)) {
                currentDynamicObject.set(field, null);
                String multiLanguageField = this.getMultiLanguageField(field);
                this.getView()
                    .showMessage(
                        MessageFormat
                            .format(ResManager.loadKDString("填入的期间{0}日期与分录中已存在的第{1}行期间的起止日期{2}至{3}重叠，请重新填入其他值。",
                                "CalPeriodEdit_24", "swc-hsbs-formplugin"),
                                multiLanguageField, index + 1,
                                SWCDateTimeUtils.format(startDate, SWCDateTimeUtils.getUserDateFormat()),
                                SWCDateTimeUtils.format(endDate, SWCDateTimeUtils.getUserDateFormat())),
                        MessageTypes.Default, new ConfirmCallBackListener("updateEntryEntityView", this));
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 税款所属期起始日期与截止日期必须在同一个自然月。
     * <p>
     * 税款所属期起始日期必须为自然月的1日。
     * <p>
     * 税款所属期截止日期必须为自然月的最后一日。
     */
    private void validateTaxPeriodDate(String field, PropertyChangedArgs args) {
        // For the changed row, start and end must share a calendar month, the start must be the
        // 1st and the end must be the month's last day. Each failing rule clears the changed field
        // and shows its own error, so one edit can raise two errors.
        int entryCurrentRowIndex = args.getChangeSet()[0].getRowIndex();
        if (entryCurrentRowIndex == -1) {
            return;
        }
        DynamicObject currentDynamicObject = this.getEntryDynamicObject(entryCurrentRowIndex);
        // 获取当前日期
        Date currentDate = currentDynamicObject.getDate(field);
        if (currentDate == null) {
            return;
        }
        Date taxDate = currentDynamicObject.getDate(field);
        if (taxDate == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(taxDate);
        Date currentTaxStartDate = currentDynamicObject.getDate(FIELD_TAXSTARTDATE);
        Date currentTaxEndDate = currentDynamicObject.getDate(FIELD_TAXENDDATE);
        if (currentTaxStartDate != null && currentTaxEndDate != null && !isSameMonth(currentTaxStartDate, currentTaxEndDate)) {
            currentDynamicObject.set(field, null);
            this.getView().showErrorNotification(ResManager.loadKDString("税款所属期起始日期与税款所属期截止日期必须在同一个自然月。",
                "CalPeriodEdit_56", "swc-hsbs-formplugin"));
        }
        switch (field) {
            case FIELD_TAXSTARTDATE:
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                Date firstDay = calendar.getTime();
                String firstDayStr = SWCDateTimeUtils.format(firstDay, "dd");
                if (!SWCStringUtils.equals(SWCDateTimeUtils.format(taxDate, "dd"), firstDayStr)) {
                    currentDynamicObject.set(field, null);
                    this.getView().showErrorNotification(ResManager.loadKDString("税款所属期起始日期必须为自然月的1日。",
                        "CalPeriodEdit_54", "swc-hsbs-formplugin"));
                }
                break;
            case FIELD_TAXENDDATE:
                // getActualMaximum yields the true last day of the date's month, such as 29 for
                // February of a leap year, so only that day passes.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date lastDay = calendar.getTime();
                String lastDayStr = SWCDateTimeUtils.format(lastDay, "dd");
                if (!SWCStringUtils.equals(SWCDateTimeUtils.format(taxDate, "dd"), lastDayStr)) {
                    currentDynamicObject.set(field, null);
                    this.getView().showErrorNotification(ResManager.loadKDString("税款所属期截止日期必须为自然月的最后一日。",
                        "CalPeriodEdit_55", "swc-hsbs-formplugin"));
                }
                break;
            default:
                break;
        }
    }

    // 判断是否是同一个月
    public static boolean isSameMonth(Date date1, Date date2) {
        // Either date null returns false. Year and month are compared with the default time zone,
        // so the same month in different years is not the same month.
        if (date1 == null || date2 == null) {
            return false;
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
            && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /**
     * 校验日期范围是否有误,开始时间不能比结束时间后
     */
    private Boolean validatorDateRule(String field, Boolean flag, PropertyChangedArgs args) {
        // A false from the overlap check is passed through. Otherwise a start after the end clears
        // the changed field and shows a field-specific message; with both dates valid, the whole
        // range is tested against other rows.
        if (!flag) {
            return Boolean.FALSE;
        }
        // 获取开始日期结束日期所在分录的位置,判断日期是否重叠
        int entryCurrentRowIndex = args.getChangeSet()[0].getRowIndex();
        // 还没确定位置的,直接返回
        if (entryCurrentRowIndex == -1) {
            return Boolean.FALSE;
        }
        DynamicObject currentDynamicObject = this.getEntryDynamicObject(entryCurrentRowIndex);
        Date currentStartDate = currentDynamicObject.getDate("startdate");
        Date currentEndDate = currentDynamicObject.getDate("enddate");
        // 未填入时间的,直接返回
        if (currentStartDate == null || currentEndDate == null) {
            return Boolean.TRUE;
        }
        if (currentStartDate.after(currentEndDate)) {
            currentDynamicObject.set(field, null);
            String message = this.getErrorMessage(field);
            this.getView().showMessage(message, MessageTypes.Default,
                new ConfirmCallBackListener("updateEntryEntityView", this));
            // 大于结束日期的提示
            return Boolean.FALSE;
        }
        return this.validatorDateRule(currentDynamicObject, entryCurrentRowIndex, currentStartDate, currentEndDate,
            field);
    }

    /**
     * Rejects when another row's start or end falls inside the current closed range, or the range
     * covers the other row. Example: with another row from the 10th to the 20th, a new row from
     * the 1st to the 25th passes the single-date test but fails here on the 10th, and the changed
     * field is cleared.
     */
    private Boolean validatorDateRule(DynamicObject currentDynamicObject, int entryCurrentRowIndex,
        Date currentStartDate, Date currentEndDate, String field) {
        int total = this.getEntryRowCount();
        for (int index = 0; index < total; index++) {
            // 判断是否是当前行
            if (index == entryCurrentRowIndex) {
                continue;
            }
            DynamicObject dynamicObject = this.getEntryDynamicObject(index);
            Date startDate = dynamicObject.getDate("startdate");
            Date endDate = dynamicObject.getDate("enddate");
            if (startDate != null && !currentStartDate.after(startDate) && !currentEndDate.before(startDate)) {
                currentDynamicObject.set(field, null);
                this.getErrorMessage(field, index, startDate, endDate);
                return Boolean.FALSE;
            }
            if (endDate != null && !currentStartDate.after(endDate) && !currentEndDate.before(endDate)) {
                currentDynamicObject.set(field, null);
                this.getErrorMessage(field, index, startDate, endDate);
                return Boolean.FALSE;
            }
            if (startDate != null && endDate != null && !currentStartDate.after(startDate)
                && !currentEndDate.before(endDate)) {
                currentDynamicObject.set(field, null);
                this.getErrorMessage(field, index, startDate, endDate);
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * 提示填入日期与已有期间的起止日期重叠
     *
     * @param startDate 可能为null
     * @param endDate 可能为null
     */
    private void getErrorMessage(String field, int index, Date startDate, Date endDate) {
        // Despite its name, shows the message itself; a missing start or end of the clashing row
        // is rendered as empty text, as the single-date tests can match a row with only one date.
        String multiLanguageField = getMultiLanguageField(field);
        String message = ResManager.loadKDString("填入的期间{0}日期与分录中已存在的第{1}行期间的起止日期{2}至{3}重叠，请重新填入其他值。",
            "CalPeriodEdit_24", "swc-hsbs-formplugin");
        this.getView()
            .showMessage(
                MessageFormat.format(message, multiLanguageField, index + 1,
                    (startDate == null ? "" : SWCDateTimeUtils.format(startDate, SWCDateTimeUtils.getUserDateFormat())),
                    (endDate == null ? "" : SWCDateTimeUtils.format(endDate, SWCDateTimeUtils.getUserDateFormat()))),
                MessageTypes.Default, new ConfirmCallBackListener("updateEntryEntityView", this));
    }

    /**
     * 开始日期大于结束日期时的提示语
     */
    private String getErrorMessage(String field) {
        switch (field) {
            case "startdate":
                return ResManager.loadKDString("期间开始日期不能大于期间结束日期，请重新填入其他值。", "CalPeriodEdit_20",
                    "swc-hsbs-formplugin");
            case "enddate":
                return ResManager.loadKDString("期间结束日期不能小于期间开始日期，请重新填入其他值。", "CalPeriodEdit_21",
                    "swc-hsbs-formplugin");
            default:
                return "";
        }
    }

    /**
     * 多语言字段获取
     */
    private String getMultiLanguageField(String field) {
        switch (field) {
            case "startdate":
                return ResManager.loadKDString("开始", "CalPeriodEdit_3", "swc-hsbs-formplugin");
            case "enddate":
                return ResManager.loadKDString("结束", "CalPeriodEdit_4", "swc-hsbs-formplugin");
            default:
                return "";
        }
    }

    /**
     * 新增分录时校验是否维护了频度类型,期间起始规则的值
     */
    private void validateFrequencyNotNull(BeforeDoOperationEventArgs args) {
        // Both service checks show the same message and cancel the new row; the frequency type may
        // be empty, and the factory then picks the service for it.
        DynamicObject dataEntity = this.getDynamicObject();
        String frequency = dataEntity.getString("calfrequency.type");
        CalPeriodFrequencyService calPeriodFrequencyService =
            CalPeriodFrequencyFactory.getCalPeriodFrequencyService(frequency, this, this.getModel());
        if (calPeriodFrequencyService.frequencyNotNull(frequency)) {
            this.getView().showMessage(
                ResManager.loadKDString("请先维护基本信息中的“频度”和“期间起始规则”两字段的值。", "CalPeriodEdit_25", "swc-hsbs-formplugin"));
            args.setCancel(true);
            return;
        }
        if (calPeriodFrequencyService.parametersMandatory()) {
            this.getView().showMessage(
                ResManager.loadKDString("请先维护基本信息中的“频度”和“期间起始规则”两字段的值。", "CalPeriodEdit_25", "swc-hsbs-formplugin"));
            args.setCancel(true);
        }
    }

    /**
     * Numbering prefix, subject, suffix and serial width are editable only while the grid has no
     * rows.
     */
    private void setPeriodNumberEnableByEntryNums() {
        int entryRowCount = this.getEntryRowCount();
        boolean flag = true;
        if (entryRowCount > 0) {
            flag = false;
        }
        this.getView().setEnable(flag, "periodnumberprefix", "periodnumbersubject",
            "periodnumbersuffix", "serialnumber");
    }

    private void setFrequencyEnableByEntryNums(boolean flag) {
        this.getView().setEnable(flag, "calfrequency", "monthday", "halfmonthfirstday",
            "halfmonthsecday", "weekday", "country",
            "areatype");
    }

    /**
     * Rebuilds the sample code as prefix + today's date in the subject's pattern + suffix +
     * serial. A prefix or suffix containing a Chinese character is cleared with a message and the
     * sample is left as before. Example: prefix "P", subject "perioddate", suffix "S", width 2
     * gives "P", six year-month digits, "S", "01".
     */
    private void generateSampleNumber() {
        // 编码前缀
        DynamicObject calPeriodType = this.getDynamicObject();
        String periodNumberPrefix = calPeriodType.getString("periodnumberprefix");
        // 校验前缀包含中文
        if (isContainsChinese(periodNumberPrefix)) {
            calPeriodType.set("periodnumberprefix", null);
            this.getView().showMessage(ResManager.loadKDString("编码前缀不允许输入中文。", "CalPeriodEdit_27",
                "swc-hsbs-formplugin"));
            return;
        }
        // 编码后缀
        String periodNumberSuffix = calPeriodType.getString("periodnumbersuffix");
        // 校验分录后缀包含中文
        if (isContainsChinese(periodNumberSuffix)) {
            calPeriodType.set("periodnumbersuffix", null);
            this.getView().showMessage(ResManager.loadKDString("编码后缀不允许输入中文。", "CalPeriodEdit_28",
                "swc-hsbs-formplugin"));
            return;
        }
        // 编码主题
        String periodNumberSubject = calPeriodType.getString("periodnumbersubject");
        String periodNumberSubjectValue = this.getSubjectNumberValue(periodNumberSubject);
        // 流水号
        int serialNumber = calPeriodType.getInt("serialnumber");
        String periodNumberSerialNumber = "";
        // Width 1 shows "1", width 2 shows "01", and any other width, 0 included, adds nothing.
        if (serialNumber == 1) {
            periodNumberSerialNumber = "1";
        } else if (serialNumber == 2) {
            periodNumberSerialNumber = "01";
        }
        String periodNumberSample = periodNumberPrefix + periodNumberSubjectValue + periodNumberSuffix
            + periodNumberSerialNumber;
        // 设置编码样例
        this.getModel().setValue("periodnumberexample", periodNumberSample);
    }

    private String getSubjectNumberValue(String subjectNumberField) {
        // Uses the current date only to illustrate the pattern: six digits for year-month, eight
        // for start or end date, four for year; any other subject contributes an empty part.
        switch (subjectNumberField) {
            case "perioddate":
                return SWCDateTimeUtils.format(new Date(), "yyyyMM");
            case "startdate":
            case "enddate":
                return SWCDateTimeUtils.format(new Date(), "yyyyMMdd");
            case "periodyear":
                return SWCDateTimeUtils.format(new Date(), "yyyy");
            default:
                return "";
        }
    }

    /**
     * 判断字符串中是否包含中文
     */
    private boolean isContainsChinese(String str) {
        // Null or empty text never matches; otherwise a single character in the compiled range is
        // enough.
        if (SWCStringUtils.isEmpty(str)) {
            return false;
        }
        Matcher matcher = pat.matcher(str);
        return matcher.find();
    }

    /**
     * The factory chooses a service by frequency type, null included, and that service sets which
     * rule fields are visible.
     */
    private void setFrequencyFlexVisible(String frequency) {
        CalPeriodFrequencyService calPeriodFrequencyService =
            CalPeriodFrequencyFactory.getCalPeriodFrequencyService(frequency, this, this.getModel());
        calPeriodFrequencyService.setVisible(this.getModel());
    }

    /**
     * 多个字段是否必填
     *
     * @param tag 是否必填
     * @param keys 字段
     */
    private void setFieldMustInput(boolean tag, String... keys) {
        // The same flag drives visibility, so a field made optional here is also hidden, and a
        // required one shown.
        for (String key : keys) {
            FieldEdit fieldEdit = this.getControl(key);
            fieldEdit.setMustInput(tag);
            fieldEdit.setVisible(key, tag);
        }
    }

    /**
     * 设置维护按钮与分录操作按钮的可见性
     */
    private void setEntryOperateVisible(Boolean flag) {
        // The maintenance button and the row buttons are always shown opposite to each other.
        IFormView view = this.getView();
        view.setVisible(flag, "maintenance");
        view.setVisible(!flag, "addrow", "delrow", "saveperiodentity",
            "cancel");
    }

    private int getCurrentRowIndex() {
        // Reads the grid selection from the client view state; with several rows selected the
        // first wins, and with none the result is -1.
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        int[] rowIndexs = proxy.getEntryState("entryentity").getSelectedRows();
        if (rowIndexs.length == 0) {
            return -1;
        } else {
            return rowIndexs[0];
        }
    }

    private int[] getEntryIndexArrByEntryName(String entryName) {
        EntryGrid entryGrid = this.getView().getControl(entryName);
        return entryGrid.getSelectRows();
    }

    private DynamicObject getDynamicObject() {
        return this.getModel().getDataEntity();
    }

    private int getEntryRowCount() {
        return this.getModel().getEntryRowCount("entryentity");
    }

    private DynamicObject getEntryDynamicObject(int index) {
        return this.getModel().getEntryRowEntity("entryentity", index);
    }

    /**
     * 校验后打开批量生成期间窗口
     */
    private void showBatchGenerateForm(BeforeDoOperationEventArgs args) {
        // Every row must have both dates, and the frequency and start rule must pass the service
        // checks, before the batch form opens; its closed callback id "batchgenerate" leads back
        // to closedCallBack.
        List<Map<String, Date>> result = this.validateEntryDateNotNull();
        if (result == null) {
            this.getView().showMessage(
                ResManager.loadKDString("请先填写完整的期间开始结束日期。", "CalPeriodEdit_53", "swc-hsbs-formplugin"));
            args.setCancel(true);
            return;
        }
        String frequency = this.getDynamicObject().getString("calfrequency.type");
        CalPeriodFrequencyService calPeriodFrequencyService =
            CalPeriodFrequencyFactory.getCalPeriodFrequencyService(frequency, this, this.getModel());
        if (calPeriodFrequencyService.frequencyNotNull(frequency)) {
            this.getView().showMessage(
                ResManager.loadKDString("请先维护基本信息中的“频度”和“期间起始规则”两字段的值。", "CalPeriodEdit_25", "swc-hsbs-formplugin"));
            args.setCancel(true);
            return;
        }
        // 传递批量生成单据的参数
        Map<String, Object> map = new HashMap<>(16);
        // checkButtonEnable fills the map; on success the frequency type and id, the existing
        // period ranges and the tax flag as "true" or "false" text go to the batch form.
        if (calPeriodFrequencyService.checkButtonEnable(args, map)) {
            map.put("calfrequency.type", frequency);
            map.put("calfrequency", getDynamicObject().getLong("calfrequency.id"));
            map.put("calPeriod", result);
            map.put("isTaxCalCloseAndCountry", isTaxCalCloseAndCountry()?"true":"false");
            this.getView().showForm(
                CalShowFormServiceHelper.getBatchGenerateForm(map, new CloseCallBack(this, "batchgenerate")));
        } else {
            // A "code" entry left by the service leads to a half-month confirmation whose Yes
            // re-invokes batch generation with the option variable; without it the
            // missing-settings message appears. Either way this attempt is cancelled.
            Object code = map.get("code");
            if (code != null) {
                this.getView().showConfirm(
                    ResManager.loadKDString("两个起始日的日期间隔不符合频度类型为“半月”的日期规范，确定继续?", "CalPeriodEdit_46",
                        "swc-hsbs-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("batchgenerate", this));
            } else {
                this.getView().showMessage(
                    ResManager.loadKDString("请先维护基本信息中的“频度”和“期间起始规则”两字段的值。", "CalPeriodEdit_25",
                        "swc-hsbs-formplugin"));
            }
            args.setCancel(true);
        }
    }

    /**
     * Returns null as soon as a row lacks either date; an empty grid yields an empty list, which
     * counts as complete.
     */
    private List<Map<String, Date>> validateEntryDateNotNull() {
        int rowCount = getEntryRowCount();
        List<Map<String, Date>> result = new ArrayList<>(rowCount);
        for (int index = 0; index < rowCount; index++) {
            DynamicObject calPeriod = getEntryDynamicObject(index);
            Date startDate = calPeriod.getDate("startdate");
            Date endDate = calPeriod.getDate("enddate");
            if (startDate == null || endDate == null) {
                result.clear();
                return null;
            }
            Map<String, Date> map = new HashMap<>(16);
            map.put("startdate", startDate);
            map.put("enddate", endDate);
            result.add(map);
        }
        return result;
    }

    /**
     * 校验通过时进行批量生成
     */
    private int[] batchGenerateCalPeriod(BatchGenerateReturnInfo batchGenerateReturnInfo) {
        // The service appends the rows and returns their indices, which closedCallBack deletes
        // when any overlap appears.
        String frequency = this.getDynamicObject().getString("calfrequency.type");
        CalPeriodFrequencyService calPeriodFrequencyService =
            CalPeriodFrequencyFactory.getCalPeriodFrequencyService(frequency, this, this.getModel());
        return calPeriodFrequencyService.batchGenerateCalPeriod(batchGenerateReturnInfo);
    }

    /**
     * Uses the same closed-interval test as validateRepeatDate but on live model rows, records the
     * earlier row of each overlapping pair keyed by index so each appears once, and clears
     * nothing.
     */
    private Map<Integer, DynamicObject> validateRepeatDatesd() {
        int entryRowCount = this.getEntryRowCount();
        Map<Integer, DynamicObject> repeatIndexs = new HashMap<>(16);
        if (entryRowCount > 1) {
            for (int index = 0; index < entryRowCount; index++) {
                DynamicObject target = this.getEntryDynamicObject(index);
                Date targetStartDate = target.getDate("startdate");
                Date targetEndDate = target.getDate("enddate");
                for (int j = index + 1; j < entryRowCount; j++) {
                    DynamicObject source = this.getEntryDynamicObject(j);
                    Date sourceStartDate = source.getDate("startdate");
                    Date sourceEndDate = source.getDate("enddate");
                    if (targetStartDate == null || targetEndDate == null || sourceStartDate == null
                        || sourceEndDate == null) {
                        continue;
                    }
                    if (targetStartDate.getTime() <= sourceEndDate.getTime()
                        && targetEndDate.getTime() >= sourceStartDate.getTime()) {
                        repeatIndexs.put(index, target);
                    }
                }
            }
        }
        return repeatIndexs;
    }

    /**
     * 返回批量生成操作结果窗口
     */
    private void showBatchGenerateResultForm(BatchGenerateReturnInfo batchGenerateReturnInfo,
        Map<Integer, DynamicObject> repeatIndexs) {
        // Opens the modal result form. On success the return info is cached as JSON under
        // "batchGenerateReturnInfo" and the frequency fields lock; on failure each overlapping
        // range becomes a styled line. Closing the form redraws the grid through
        // "updateEntryEntityView".
        IFormView view = this.getView();
        Date startDate = batchGenerateReturnInfo.getStartDate();
        int createRowCount = batchGenerateReturnInfo.getCreateRowCount();
        boolean operationResult = repeatIndexs.size() == 0;
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hsbs_generateresult");
        formShowParameter.setShowTitle(false);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "updateEntryEntityView"));
        String title;
        if (operationResult) {
            this.getPageCache().put("batchGenerateReturnInfo", SerializationUtils.toJsonString(batchGenerateReturnInfo));
            this.setFrequencyEnableByEntryNums(false);
            title = ResManager.loadKDString("操作成功", "CalPeriodEdit_41", "swc-hsbs-formplugin");
            formShowParameter.setCustomParam("firstPeriod", batchGenerateReturnInfo.getFirstPeriod());
            formShowParameter.setCustomParam("lastPeriod", batchGenerateReturnInfo.getLastPeriod());
        } else {
            List<String> messages = this.getGenerateFailMessages(repeatIndexs);
            StringBuilder buf = new StringBuilder();
            int len = messages.size();
            for (int index = 0; index < len; index++) {
                buf.append("<div style='font-size:14px;color:#333333'>").append(messages.get(index)).append("</div>");
            }
            formShowParameter.setCustomParam("failMessages", buf.toString().trim());
            title = ResManager.loadKDString("操作失败", "CalPeriodEdit_42", "swc-hsbs-formplugin");
        }
        formShowParameter.setCustomParam("rowcount", createRowCount);
        formShowParameter.setCustomParam("title", title);
        formShowParameter.setCustomParam("startDate", SWCDateTimeUtils.formatUseUserFormat(startDate));
        formShowParameter.setCustomParam("operationResult", operationResult);
        view.showForm(formShowParameter);
    }

    /**
     * 返回批量操作结果窗口 失败相关的message
     */
    private List<String> getGenerateFailMessages(Map<Integer, DynamicObject> repeatIndexs) {
        // Row objects were captured before the generated rows were deleted, so their dates are
        // still readable; lines follow HashMap order, not row order.
        List<String> failMessages = new ArrayList<>(repeatIndexs.size());
        String formatString = SWCDateTimeUtils.getUserDateFormat();
        for (Map.Entry<Integer, DynamicObject> repeat : repeatIndexs.entrySet()) {
            StringBuilder failMessage = new StringBuilder();
            DynamicObject calPeriod = repeat.getValue();
            failMessage.append(SWCDateTimeUtils.format(calPeriod.getDate("startdate"), formatString));
            failMessage.append('~');
            failMessage.append(SWCDateTimeUtils.format(calPeriod.getDate("enddate"), formatString));
            failMessages.add(failMessage.toString());
        }
        return failMessages;
    }

    /**
     * 判断期间类型是否需要审核
     */
    private boolean isNeedAudit() {
        // Reads the audit setting of the period type form; setOperationVisible calls this several
        // times per pass.
        return HRBaseDataConfigUtil.getAudit("hsbs_calperiodtype");
    }

}
