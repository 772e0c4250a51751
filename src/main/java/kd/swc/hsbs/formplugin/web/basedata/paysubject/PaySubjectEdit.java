/*
 * Drives the edit form for a pay subject and its entry of paying fund organisations or accounts.
 * The cash-integration field decides which columns of that entry are shown and which must be
 * filled in. Changing it while rows exist asks the user first; on Yes the rows are cleared, on No
 * the old value is put back. The entry keeps at most one default row through a confirm dialog, and
 * each row's scope is edited in a modal form whose result is written back to the focused row. The
 * F7 pickers for fund organisation and law entity are narrowed so values already in use elsewhere
 * are left out.
 */
package kd.swc.hsbs.formplugin.web.basedata.paysubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.OperationColumn;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.paysubject.PaySubjectLawHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.business.basedata.paysubject.PaySubjectHelper;
import kd.swc.hsbs.common.enums.CashIntergrationEnum;
import kd.swc.hsbs.formplugin.web.basedata.HisBaseDataSummaryEdit;

/**
 * 支付主体编辑页插件
 */
public final class PaySubjectEdit extends HisBaseDataSummaryEdit implements BeforeF7SelectListener {

    private static final String AP_AGENTPAY = "agentpayap";
    private static final String CASHINTERGRATION = "cashintergrationsys";// 对接出纳系统
    private static final String CASHINTERGRATIONID = "cashintergrationsys.id";// 对接出纳系统id
    /**
     * Key of the payment entry; setAgentpayVisible also uses it as a field key when toggling
     * must-input.
     */
    private static final String PAYENTITY = "payorgent";// 分录
    private static final String AGENTPAYORG = "agentpayorg";// 付款资金组织
    private static final String ISDEFAULT = "isdefault";// 默认

    /**
     * 关联范围操作列
     **/
    private static final String SCOPEOPERATION = "scopeoperation";

    /**
     * 查看关联范围
     */
    private static final String CHECKSCOPE = "donothing_checkscope";
    /**
     * 设置关联范围
     */
    private static final String SETSCOPE = "donothing_setscope";

    /**
     * Operation that appends one entry row in beforeDoOperation; afterDoOperation then renumbers
     * seq.
     */
    private static final String ADDAGENTPAYORG = "donothing_addagentpayorg";
    /** 确认变更 **/
    private static final String CONFIRMCHANGE = "confirmchange";

    /**
     * 关联范围的回调标识
     */
    private static final String CALL_BACK_SCOPE = "call_back_scope";

    /**
     * 对接不同出纳的回调标识
     */
    private static final String CALL_BACK_CASH = "call_back_cash";

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        // On a history page the country field is locked; it is still listed among the fixed
        // summary keys below.
        if(BaseDataHisHelper.isHisPage(getView())) {
            BasedataEdit countryEdit = getView().getControl("country");
            if (countryEdit != null) {
                countryEdit.setEnable(null, false, 0);
            }
        }
    }

    /**
     * Hooks the grid's package-data event, which runs as each row is packed for the client, so
     * visibility is set per row rather than per column.
     */
    @Override
    public void initialize() {
        EntryGrid entryGrid = (EntryGrid) this.getControl(PAYENTITY);
        entryGrid.addPackageDataListener(pkEvent -> {
            if (pkEvent.getSource() instanceof OperationColumn) {
                // Two operation columns carry scope actions, SCOPEOPERATION and "scopeoperation1";
                // both are treated alike.
                if ((SCOPEOPERATION.equalsIgnoreCase((((OperationColumn) pkEvent.getSource()).getKey()))
                        || "scopeoperation1".equalsIgnoreCase(((OperationColumn) pkEvent.getSource()).getKey()))) {
                    List<OperationColItem> operationColItems =  (List<OperationColItem>)pkEvent.getFormatValue();
                    // Rows not marked default keep their configured visibility; only default rows
                    // have every scope action hidden.
                    boolean isDefault = pkEvent.getRowData().getBoolean(ISDEFAULT);
                    for (OperationColItem operationColItem : operationColItems) {
                        // 默认行不显示关联范围操作
                        if (isDefault) {
                            operationColItem.setVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Both pickers call back into beforeF7Select in this class, which branches on the property
     * name.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        OrgEdit payOrg = this.getControl(AGENTPAYORG);
        payOrg.addBeforeF7SelectListener(this);
        BasedataEdit lawEntity = this.getControl("lawentity");
        lawEntity.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The value goes through String.valueOf and Boolean.parseBoolean, so only the text "true"
        // in any letter case makes lawentity mandatory; null or any other value leaves it as
        // configured.
        Object salaryParam = SWCSalaryParameterServiceHelper.getSalaryParam("paysubject", "needlaw");
        if( salaryParam!=null && Boolean.parseBoolean(String.valueOf(salaryParam)) ){
            BasedataEdit lawentityEdit = this.getView().getControl("lawentity");
            lawentityEdit.setMustInput(true);
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // getLong on an empty reference gives 0, which is what isKingdee receives when no cash
        // system is set.
        Long cashintergrationId = this.getModel().getDataEntity().getLong(CASHINTERGRATIONID);
        boolean isKingdee = CashIntergrationEnum.isKingdee(cashintergrationId);
        setAgentpayVisible(isKingdee);
        initTips();

        // Casts the show parameter to BillShowParameter, so this form must be opened as a bill.
        BillOperationStatus billStatus = ((BillShowParameter) this.getView().getFormShowParameter()).getBillStatus();
        // A new record opened as a history page has no summary yet, so the summary panel is
        // hidden.
        if(BaseDataHisHelper.isHisPage(getView()) && BillOperationStatus.ADDNEW.equals(billStatus)){
            this.getView().setVisible(Boolean.FALSE, "summaryap");
        }

        //必录法则实体
        if(PaySubjectLawHelper.getLawIsMust()){
            //法则实体在页面上设置下必录
            BasedataEdit lawEntity = this.getControl("lawentity");
            lawEntity.setMustInput(true);
        }

    }

    @Override
    public void afterLoadData(EventObject e) {
        // Renumbering writes seq into the rows; clearing the dirty flag afterwards stops a freshly
        // opened record from counting as changed.
        updateEntrySeq();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String propName = args.getProperty().getName();
        ChangeData[] changeSet = args.getChangeSet();
        // Only the first change is read, so a batch change of this field acts on its first row
        // only.
        ChangeData changeDate = changeSet[0];
        switch (propName) {
            case CASHINTERGRATION:
                DynamicObject newValue = (DynamicObject) changeDate.getNewValue();
                // Clearing the field gives id 0, which is then checked like any other id.
                Long cashintergrationId = newValue == null ? 0L : newValue.getLong("id");
                boolean isKingdee = CashIntergrationEnum.isKingdee(cashintergrationId);
                DynamicObjectCollection payorgentColl = this.getModel().getDataEntity(true).getDynamicObjectCollection(PAYENTITY);
                // With no payment rows, the columns switch at once. Otherwise the model already
                // holds the new value; the confirm carries the old one so confirmCallBack can
                // restore it on No.
                if (payorgentColl.isEmpty()) {
                    setAgentpayVisible(isKingdee);
                } else {
                    this.changeCashInterGartion((DynamicObject) changeDate.getOldValue());
                }

                break;
            case ISDEFAULT:
                Boolean isdefault = (Boolean) changeDate.getNewValue();
                // Unticking needs no check; refreshing the changed row re-runs the package
                // listener so the scope actions show again.
                if (isdefault == null || !isdefault) {
                    //取消默认时
                    getView().updateView(PAYENTITY, changeDate.getRowIndex());
                } else {
                    // 已存在其他默认行时弹出确认框
                    // 如果用户点击“是”，则取消其他默认
                    // 否则回到没点默认之前的状态
                    this.isDefaultEvent();
                }
                break;
            default:
                break;
        }
    }

    private void initTips() {
        // Asks the HRCS service for prompt texts for the payorgentlab label and then the
        // cash-integration field; in each list only the last string is kept.
        List<String> promptString = (List<String>) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString",
                new Object[]{this.getModel().getDataEntityType().getName(), "payorgentlab", this.getModel().getDataEntity()});
        String tipsValue = "";
        for (String entry : promptString) {
            tipsValue = entry;
        }
        Label label = this.getControl("payorgentlab");
        label.setText(tipsValue);
        promptString = (List<String>) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSService", "queryPromptForString",
                new Object[]{this.getModel().getDataEntityType().getName(), CASHINTERGRATION, this.getModel().getDataEntity()});
        for (String entry : promptString) {
            tipsValue = entry;
        }

        // The second prompt becomes a plain-text tip on the cash-integration control.
        Tips tips = new Tips();
        tips.setType("text");
        tips.setContent( new LocaleString(tipsValue));

        TipsSupport control  = this.getControl(CASHINTERGRATION);
        control.addTips(tips);
    }

    private void isDefaultEvent() {
        EntryGrid grid = this.getControl(PAYENTITY);
        // The changed row is taken as the first grid selection, not the focus row used elsewhere.
        int[] rows = grid.getSelectRows();
        int selectRow = rows[0];
        Integer defaultOrgInex = this.getDefaultOrgIndex(selectRow);
        Boolean selectedIsdefault = (Boolean) this.getModel().getValue(ISDEFAULT, selectRow);
        Long cashInterGrationId = this.getModel().getDataEntity().getLong(CASHINTERGRATIONID);
        // 存在当前默认组织并且新选择的组织是默认组织
        if (defaultOrgInex != null && selectedIsdefault != null && selectedIsdefault) {
            String msg;
            if (CashIntergrationEnum.isKingdee(cashInterGrationId)) {
                msg = ResManager.loadKDString("每个支付主体只能设置一个默认付款资金组织，确认替换现有的默认付款资金组织？", "PaySubjectEdit_BLUE_1", "swc-hsbs-formplugin");
            } else {
                msg = ResManager.loadKDString("每个支付主体只能设置一个默认付款账号，确认替换现有的默认付款账号？", "PaySubjectEdit_BLUE_2", "swc-hsbs-formplugin");
            }
            MessageBoxOptions options = MessageBoxOptions.YesNo;
            // "setDefaultOrg" comes back in confirmCallBack, which swaps or reverts.
            ConfirmCallBackListener listener = new ConfirmCallBackListener("setDefaultOrg");
            this.getView().showConfirm(msg, options, listener);
        } else {
            // No competing default: just refresh the row so its scope actions are hidden.
            getView().updateView(PAYENTITY, selectRow);
        }

    }

    private void changeCashInterGartion(DynamicObject oldValue) {
        String msg = ResManager.loadKDString("变更对接出纳系统，将清空付款信息，确认继续变更？", "PaySubjectEdit_BLUE_3", "swc-hsbs-formplugin");
        // Relabels the Cancel and Yes buttons. confirmCallBack runs the clearing branch only on
        // Yes; any other result restores the old value.
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "PaySubjectEdit_BLUE_4", "swc-hsbs-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "PaySubjectEdit_BLUE_5", "swc-hsbs-formplugin"));
        MessageBoxOptions options = MessageBoxOptions.OKCancel;
        ConfirmCallBackListener listener = new ConfirmCallBackListener("call_back_cash");

        // The last argument is the old cash-system id as text, or an empty string when there was
        // none. It comes back as event.getCustomVaule().
        this.getView().showConfirm(msg, "", options, ConfirmTypes.Save, listener, btnNameMaps, (oldValue == null ? "" : oldValue.getString("id")));
    }

    /**
     * 获取除当前行外的默认行的索引，如果没有，则返回null
     */
    private Integer getDefaultOrgIndex(int selectCol) {
        // Scans rows in order and returns the first default other than selectCol. For flags
        // [false, true, true] and selectCol 1 it returns 2; for selectCol 0 it returns 1; with no
        // other default it returns null.
        DynamicObjectCollection cols = this.getModel().getEntryEntity(PAYENTITY);
        DynamicObject col = null;
        int size = cols.size();
        for (int i = 0; i < size; i++) {
            if (i == selectCol) {// 排除当前行
                continue;
            }
            col = cols.get(i);
            boolean isdefault = col.getBoolean(ISDEFAULT);
            if (isdefault) {
                return i;
            }
        }

        return null;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // A scope form closed without returning data leaves the row unchanged.
        if(null == returnData){
            return;
        }
        switch (closedCallBackEvent.getActionId()) {
            case CALL_BACK_SCOPE:
                // The map uses the keys built by getScopeData: filterGridData, salaryItem,
                // payMethod, currency and bankPurpose.
                Map<String, Object> paySubjectScopeMap = (Map<String, Object>) returnData.get("paySubjectScopeMap");
                this.setPayEntityData(paySubjectScopeMap);
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String key = event.getCallBackId();

        switch (key) {
            case "setDefaultOrg":
                // Yes moves the default to the selected row. Any other answer unticks that row,
                // which fires propertyChanged again with false and only refreshes the row.
                if (event.getResult().equals(MessageBoxResult.Yes)) {
                    this.swapDefaultPayOrg();
                } else {
                    this.rollBackChangeDefaulet();
                }

                break;
            case CALL_BACK_CASH:
                // Reads the value already in the model, which is the newly chosen system, since
                // the model changed before the confirm opened.
                Long cashintergrationId = this.getModel().getDataEntity().getLong(CASHINTERGRATIONID);
                boolean isKingdee = CashIntergrationEnum.isKingdee(cashintergrationId);
                if (event.getResult().equals(MessageBoxResult.Yes)) {
                    setAgentpayVisible(isKingdee);
                    // Column rules are set for the new system and then every payment row is
                    // deleted.
                    this.clearAgentPayOrg();
                } else {
                    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                    // Between beginInit and endInit the restore raises no change event, so
                    // propertyChanged does not open the confirm again. An empty custom value
                    // restores id 0.
                    model.beginInit();
                    String vaule = event.getCustomVaule();
                    this.getModel().setValue(CASHINTERGRATION, (SWCStringUtils.isEmpty(vaule) ? 0L : Long.parseLong(vaule)));
                    model.endInit();
                    // Because the model was set in init mode, the field is refreshed by hand so
                    // the client shows the restored value.
                    this.getView().updateView(CASHINTERGRATION);
                }
                break;
            default:
                break;
        }
    }

    private void rollBackChangeDefaulet() {
        EntryGrid grid = this.getControl(PAYENTITY);
        int[] rows = grid.getSelectRows();
        int selectRow = rows[0];
        // Unticking goes through setValue outside init mode, so propertyChanged runs for it.
        this.getModel().setValue(ISDEFAULT, Boolean.FALSE, selectRow);
    }

    private void swapDefaultPayOrg() {
        EntryGrid grid = this.getControl(PAYENTITY);
        int[] rows = grid.getSelectRows();
        int selectRow = rows[0];
        // The old default is looked up excluding the selected row, so it is the row that was
        // default before this tick.
        int oldRow = this.getDefaultOrgIndex(selectRow);
        this.getModel().setValue(ISDEFAULT, Boolean.TRUE, selectRow);
        this.getModel().setValue(ISDEFAULT, Boolean.FALSE, oldRow);
    }

    /**
     * true: agentpayorg is shown and mandatory, the account and bank columns hidden and optional.
     * false: the reverse. The entry itself is mandatory only when true.
     */
    private void setAgentpayVisible(boolean visible) {
        EntryGrid payentity = this.getControl(PAYENTITY);
        payentity.setMustInput(AGENTPAYORG, visible);
        payentity.setMustInput("agentpayaccount", !visible);
        payentity.setMustInput("agentpaybank", !visible);
        payentity.setMustInput(PAYENTITY, visible);

        this.getView().setVisible(!visible, "agentpayaccount", "agentpaybank");
        this.getView().setVisible(visible, AGENTPAYORG);

    }

    private FormShowParameter getScopeForm() {
        FormShowParameter parameter = new FormShowParameter();
        // setting callback
        parameter.setCloseCallBack(new CloseCallBack(this, CALL_BACK_SCOPE));
        // 关联范围页面
        parameter.setFormId("hsbs_paysubjectscope");
        // Modal, so the scope is edited while the focus row stays fixed.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }

    private Map<String, Object> getScopeData() {
        Map<String, Object> paySubjectScopeMap = new HashMap<>(16);
        // Takes the focused row and packs its scope string and four multi-select fields into lists
        // of ids from fbasedataid_id. setPayEntityData reads back the same keys.
        DynamicObject dataEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(PAYENTITY).get(getCurrentRowIndex());
        DynamicObjectCollection salaryItem = dataEntity.getDynamicObjectCollection("salaryitemmul");
        DynamicObjectCollection payMethod = dataEntity.getDynamicObjectCollection("paymethodmul");
        DynamicObjectCollection currency = dataEntity.getDynamicObjectCollection("currencymul");
        DynamicObjectCollection bankPurpose = dataEntity.getDynamicObjectCollection("bankpurposemul");
        String filterGridData = dataEntity.getString("applicationscope");
        paySubjectScopeMap.put("filterGridData", filterGridData);
        paySubjectScopeMap.put("salaryItem", salaryItem.stream().map(object -> {
            return object.getLong("fbasedataid_id");
        }).collect(Collectors.toList()));
        paySubjectScopeMap.put("payMethod", payMethod.stream().map(object -> {
            return object.getLong("fbasedataid_id");
        }).collect(Collectors.toList()));
        paySubjectScopeMap.put("currency", currency.stream().map(object -> {
            return object.getLong("fbasedataid_id");
        }).collect(Collectors.toList()));
        paySubjectScopeMap.put("bankPurpose", bankPurpose.stream().map(object -> {
            return object.getLong("fbasedataid_id");
        }).collect(Collectors.toList()));
        return paySubjectScopeMap;
    }

    private int getCurrentRowIndex() {
        IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
        // Uses the client's focus row of the entry, which can differ from the grid selection read
        // in isDefaultEvent.
        int rowIndex = proxy.getEntryState(PAYENTITY).getFocusRow();
        return rowIndex;
    }

    private void setPayEntityData(Map<String, Object> paySubjectScopeMap) {
        String filterGridData = (String) paySubjectScopeMap.get("filterGridData");
        List<Long> salaryItem = (List<Long>) paySubjectScopeMap.get("salaryItem");
        List<Long> payMethod = (List<Long>) paySubjectScopeMap.get("payMethod");
        List<Long> currency = (List<Long>) paySubjectScopeMap.get("currency");
        List<Long> bankPurpose = (List<Long>) paySubjectScopeMap.get("bankPurpose");
        // Every value goes to the focused row. The multi-select fields get arrays of ids, which
        // set their selections.
        int currentRowIndex = this.getCurrentRowIndex();
        this.getModel().setValue("applicationscope", filterGridData, currentRowIndex);
        this.getModel().setValue("salaryitemmul", salaryItem.toArray(), currentRowIndex);
        this.getModel().setValue("paymethodmul", payMethod.toArray(), currentRowIndex);
        this.getModel().setValue("currencymul", currency.toArray(), currentRowIndex);
        this.getModel().setValue("bankpurposemul", bankPurpose.toArray(), currentRowIndex);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case ADDAGENTPAYORG:
                // The row is created in init mode so no change events fire while its default flag
                // is set; updateView then pushes the new row to the client.
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.beginInit();
                model.batchCreateNewEntryRow(PAYENTITY, this.createEntryTableSetter());
                model.endInit();
                getView().updateView(PAYENTITY);
                break;
            case CHECKSCOPE:
                FormShowParameter parameter = this.getScopeForm();
                // Viewing opens the same scope form read-only; setting scope opens it editable.
                // Both start from the focused row's data.
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setCustomParam("paySubjectScopeMap", this.getScopeData());
                this.getView().showForm(parameter);
                break;
            case SETSCOPE:
                FormShowParameter scopeParameter = this.getScopeForm();
                scopeParameter.setCustomParam("paySubjectScopeMap", this.getScopeData());
                this.getView().showForm(scopeParameter);
                break;
            case CONFIRMCHANGE:
                ((BillShowParameter) this.getView().getFormShowParameter()).setBillStatus(BillOperationStatus.VIEW);
                this.getView().updateView(PAYENTITY);
                break;
            case "submit":
            case "save":
            case "audit":
                // Save, submit and audit carry isSave=true in their option variables for the
                // server-side operation to read.
                formOperate.getOption().setVariableValue("isSave", "true");
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperation) {
        super.afterDoOperation(afterDoOperation);
        switch (afterDoOperation.getOperateKey()) {
            case "deleteentry":
                // Deleting or adding rows leaves gaps or new rows, so seq is rebuilt each time.
                this.updateEntrySeq();
                break;
            case ADDAGENTPAYORG:
                this.updateEntrySeq();
                break;
            case "submit":
            case "save":
            case CONFIRMCHANGE:
                this.getView().updateView(PAYENTITY);
                break;
            case "unsubmit":
                ((BillShowParameter) this.getView().getFormShowParameter()).setBillStatus(BillOperationStatus.EDIT);
                getView().updateView(PAYENTITY);
                break;
            default:
                break;
        }
    }

    private void updateEntrySeq() {
        IDataModel dataModel = this.getModel();
        DynamicObjectCollection payentityColl = dataModel.getDataEntity(true).getDynamicObjectCollection(PAYENTITY);
        // Renumbers 1..n in collection order. After the middle of three rows is deleted, the
        // remaining two get 1 and 2.
        int seq = 1;
        for (DynamicObject dynamicObject : payentityColl) {
            dynamicObject.set("seq", seq);
            seq++;
        }
    }

    private TableValueSetter createEntryTableSetter() {
        TableValueSetter entry = new TableValueSetter();
        entry.addField(ISDEFAULT);
        boolean isDefault = false;
        DynamicObjectCollection coll = this.getModel().getDataEntity(true).getDynamicObjectCollection(PAYENTITY);
        // The new row is default only when no existing row is. The first row added becomes
        // default; later rows are not. A null collection leaves it false.
        if(coll != null && coll.stream().filter(data -> data.getBoolean(ISDEFAULT)).collect(Collectors.toList()).isEmpty()) {
            isDefault = true;
        }
        entry.addRow(isDefault);
        return entry;
    }

    /**
     * 当用户变更对接出纳，清空已有数据
     *
     */
    private void clearAgentPayOrg() {
        IDataModel dataModel = this.getModel();
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        // Deletes every row of the payment entry; other fields of the pay subject are kept.
        model.deleteEntryData(PAYENTITY);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = beforeF7SelectEvent.getProperty().getName();
        switch (key) {
            case AGENTPAYORG:
                // Starts from the helper's fund organisations and removes those already in the
                // entry, so one organisation cannot be picked twice. If the helper returns null,
                // no range is set and the picker is not narrowed.
                List<Long> fiOrgList = PaySubjectHelper.getFiReceiveOrgList();
                if (fiOrgList != null) {
                    FormShowParameter parameter = beforeF7SelectEvent.getFormShowParameter();
                    List<Long> billList = getBillAgentPayOrgList();
                    fiOrgList.removeAll(billList);
                    parameter.setCustomParam("range", fiOrgList);
                    // Subordinates of the listed organisations are offered as well.
                    parameter.setCustomParam("isIncludeAllSub", Boolean.TRUE);
                }
                break;
            case "lawentity":
                setFilterBeforeSelectLawEntity(beforeF7SelectEvent);
                break;
            default:
                break;
        }
    }

    private void setFilterBeforeSelectLawEntity(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 法则实体选择：排除生效期间与当前支付主体相交的其他支付主体已关联的法则实体
        SWCDataServiceHelper paySubjectHelper = new SWCDataServiceHelper("hsbs_paysubject");
        // Matches current versions in status A or B, or non-current versions with a valid data
        // status. Rows matching both appear twice, which only repeats an id in the exclusion list.
        QFilter statusTempFilter = new QFilter("status", "in", Arrays.asList("A", "B"));
        QFilter statusAuditFilter = new QFilter("datastatus", "in", SWCHisBaseConstants.getValidStatus());
        statusTempFilter.and(new QFilter("iscurrentversion", "=", "1"));
        statusAuditFilter.and(new QFilter("iscurrentversion", "=", "0"));
        // 两组条件查出的数据可能重复，不影响最终结果
        statusAuditFilter.or(statusTempFilter);

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Versions of this same pay subject share its boid and are excluded, so its own law entity
        // stays selectable.
        QFilter lawEntityFilter = new QFilter("boid", "!=", dataEntity.getLong("boid"));
        // 如果当前支付主体的失效日期为空，取最大失效日期
        Date bsled = dataEntity.getDate("bsled");
        // Overlap test: the other row starts on or before this one ends and ends on or after this
        // one starts. For this period 10–20, another at 15–30 overlaps because 15 ≤ 20 and 30 ≥
        // 10; one at 21–30 does not.
        lawEntityFilter.and(new QFilter("bsed", "<=", bsled == null ? SWCBaseUtils.getMaxLoseEffectDate() : bsled));
        lawEntityFilter.and(new QFilter("bsled", ">=", dataEntity.getDate("bsed")));
        DynamicObject[] paySubjectObjs = paySubjectHelper.query("lawentity",
                new QFilter[]{lawEntityFilter, statusAuditFilter});
        List<Long> idList = new ArrayList<>(10);
        for(DynamicObject paySubjectObj : paySubjectObjs){
            Long lawId = paySubjectObj.getLong("lawentity.id");
            // Pay subjects with no law entity give id 0 and are skipped, so 0 never enters the
            // exclusion list.
            if(lawId != 0) {
                idList.add(lawId);
            }
        }
        QFilter idFilter = new QFilter("id", "not in", idList);

        // The picker then hides every law entity held by an overlapping pay subject.
        beforeF7SelectEvent.addCustomQFilter(idFilter);

    }

    private List<Long> getBillAgentPayOrgList() {
        DynamicObjectCollection cols = this.getModel().getEntryEntity(PAYENTITY);
        List<Long> billIds = new ArrayList<>();
        for (DynamicObject col : cols) {
            // Rows with no organisation give 0, which is added too and removed from the candidate
            // range.
            long agentpayOrgId = col.getLong("agentpayorg.id");
            billIds.add(agentpayOrgId);
        }

        return billIds;
    }

    /**
     *  获取用户不可取消勾选的字段列表，如名称等
     */
    protected List<String> getFixSummarykeyList(){
        // Returns a new list of seven keys on each call, in a fixed order.
        List<String> fixSummarykeyList = new ArrayList<>();
        fixSummarykeyList.add("name");
        fixSummarykeyList.add("number");
        fixSummarykeyList.add("bsed");
        fixSummarykeyList.add("status");
        fixSummarykeyList.add("enable");
        fixSummarykeyList.add("country");
        fixSummarykeyList.add("countryimg");

        return fixSummarykeyList;
    }
}
