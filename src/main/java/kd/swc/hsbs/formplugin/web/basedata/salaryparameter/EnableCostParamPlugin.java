/*
 * Drives the salary cost-accounting parameter form. On load it reads the saved parameter map for
 * the node id passed in by the parent view and fills the enable and organization-control fields.
 * When organization control is on, it also fills an entry grid of cost setting types, each with
 * its own control flag. Turning organization control off, clearing a row's flag, or saving with
 * uncontrolled types first asks CostHelper for duplicate usable cost settings; any duplicates are
 * listed in a result form, and the change is reverted or the save is cancelled. The toolbar
 * switches between view and edit through changeViewStatus, and cancelling with unsaved changes
 * routes through a confirm dialog to confirmCallBack.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.cost.CostHelper;
import kd.swc.hsbp.business.datachanged.BizChangedHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.dto.salary.CostConfigRepeatDTO;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public final class EnableCostParamPlugin extends SWCDataBaseEdit {

    /**
     * Toolbar item keys that changeViewStatus shows or hides as a group.
     */
    private static final String BAR_SAVE = "barsave";
    private static final String BAR_EDIT = "baredit";
    private static final String BAR_CANCEL = "barcancel";
    private static final String OPKEY_CANCEL = "cancel";
    /**
     * Callback id that links the confirm dialog raised in checkDataChange to the branch in
     * confirmCallBack.
     */
    private static final String CONFIRM_COSTPARAM_SAVE = "confirm_costparam_save";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The same "id" string is parsed here as a long and is handed to the save operation later,
        // so it must be a numeric node id.
        String nodeId = (String) showParameter.getCustomParam("id");
        // 获取薪资参数，key为参数名，value为参数值
        Map<String, Object> objectMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));

        Boolean isOrgControl = Boolean.FALSE;
        if (objectMap != null) {

            AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
            // The values are set inside beginInit/endInit so that loading does not fire
            // propertyChanged, which for costorgcontrol would run the duplicate check or reload
            // the entry grid.
            model.beginInit();
            // 开启成本核算
            Boolean enableCostParam = (Boolean) objectMap.get("enableCost");
            model.setValue("isenablecostradio", enableCostParam);

            // 组织控制
            isOrgControl = (Boolean) objectMap.getOrDefault("costorgcontrol", Boolean.FALSE);
            model.setValue("costorgcontrol", isOrgControl);

            model.endInit();
            this.getView().updateView("isenablecostradio");
            this.getView().updateView("costorgcontrol");

            // The grid is rebuilt from the saved per-type flags only when control is on; otherwise
            // it stays empty and its container is hidden below.
            if (isOrgControl) {
                Map<Long, Boolean> controlMap = CostHelper.getCostOrgControlMap(objectMap);
                loadControlEntry(controlMap);
            }
        }

        // This also runs when no parameters were found, and the container then stays hidden
        // because isOrgControl keeps its FALSE default.
        this.getView().setVisible(isOrgControl, "orgcontrolflex");

        // 将当前页面ID存入父页面缓存
        this.getView().getParentView().getPageCache().put("PARAM_PAGEID", this.getView().getPageId());

        // Loading counts as no user change, and the form opens in view mode, so the edit button
        // shows and a later cancel raises no prompt.
        this.getModel().setDataChanged(false);
        this.changeViewStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();

        switch (operate.getOperateKey()) {
            case "save":
                // Keyed by cost type id; the insertion order decides the order of the failure
                // messages, and a later putAll for the same key replaces the earlier list.
                Map<Long, List<CostConfigRepeatDTO>> repeatData = new LinkedHashMap<>(16);
                // With control off, every configured cost type is checked. With control on, only
                // rows whose isorgcontrol is unchecked are checked; for example, with rows A
                // (checked) and B (unchecked), only B's cost type is queried.
                if (!this.getModel().getDataEntity().getBoolean("costorgcontrol")) {
                    CostHelper.getCostCfgTypeMap().keySet()
                            .forEach(costTypeId -> repeatData.putAll(CostHelper.getCostConfigRepeatData(costTypeId)));
                } else {
                    DynamicObjectCollection collection = this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryentity");
                    for (DynamicObject entry : collection) {
                        if (!entry.getBoolean("isorgcontrol")) {
                            repeatData.putAll(CostHelper.getCostConfigRepeatData(entry.getLong("costcalset.id")));
                        }
                    }
                }

                if (repeatData.isEmpty()) {
                    // With no duplicates, the node id is passed to the operation as its "id"
                    // variable and the save goes ahead.
                    operate.getOption().setVariableValue("id",
                            (String) this.getView().getFormShowParameter().getCustomParam("id"));
                    return;
                }
                this.showErrorMsg(operate.getOperateName().getLocaleValue(),
                        ResManager.loadKDString(
                                "保存失败。同一人力成本维度方案下同一成本对象请先调整至只有一条可用数据，再进行参数调整。",
                                "EnableCostParamPlugin_8", "swc-hsbs-formplugin", new Object[0]),
                        repeatData);
                // Cancelling here stops the save after the duplicates have been listed.
                args.setCancel(true);
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 仅在操作成功时处理
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "save":
                    this.getModel().setDataChanged(false);
                    this.changeViewStatus(OperationStatus.VIEW);
                    break;
                case OPKEY_CANCEL:
                    // With no unsaved changes the view refreshes at once; otherwise
                    // checkDataChange has already shown the confirm, and confirmCallBack finishes
                    // the cancel if the user picks Yes.
                    if (!this.checkDataChange()) {
                        this.changeViewStatus(OperationStatus.VIEW);
                        this.getView().updateView();
                    }
                    break;
                case "edit":
                    this.changeViewStatus(OperationStatus.EDIT);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        final String name = args.getProperty().getName();
        switch (name) {
            case "costorgcontrol": {
                // Only the first change set entry is read, because this field is a single header
                // value.
                Boolean isEnableControl = (Boolean) args.getChangeSet()[0].getNewValue();
                this.getView().setVisible(isEnableControl, "orgcontrolflex");

                // Default flags (all TRUE) are loaded only into an empty grid, so rows already
                // present keep their values when control is turned back on.
                if (isEnableControl
                        && this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").isEmpty()) {
                    Map<Long, Boolean> defaultPageCtrlInfo = CostHelper.getDefaultCostOrgControlMap(Boolean.TRUE);
                    loadControlEntry(defaultPageCtrlInfo);
                }

                // 关闭组织控制前校验成本设置是否存在多条可用数据
                if (!isEnableControl) {
                    Map<Long, List<CostConfigRepeatDTO>> repeatData = new LinkedHashMap<>(16);
                    CostHelper.getCostCfgTypeMap().keySet()
                            .forEach(costTypeId -> repeatData.putAll(CostHelper.getCostConfigRepeatData(costTypeId)));

                    // Closing succeeds only if no cost type has duplicates; the grid rows are then
                    // dropped, so the per-type flags are discarded.
                    if (repeatData.isEmpty()) {
                        // 清空分录
                        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
                        model.deleteEntryData("entryentity");
                        break;
                    }

                    // After the list is shown, the field is set back to TRUE, which re-enters this
                    // handler with TRUE, shows the container again and keeps the existing rows.
                    showErrorMsg(
                            ResManager.loadKDString("关闭开关", "EnableCostParamPlugin_7", "swc-hsbs-formplugin",
                                    new Object[0]),
                            ResManager.loadKDString(
                                    "关闭参数失败。同一人力成本维度方案下同一成本对象请先调整至只有一条可用数据，再进行参数调整。",
                                    "EnableCostParamPlugin_5", "swc-hsbs-formplugin", new Object[0]),
                            repeatData);

                    // 关闭失败，恢复为开启状态
                    this.getModel().setValue("costorgcontrol", Boolean.TRUE);
                }
                break;
            }
            case "isorgcontrol": {

                // Only unchecking a row runs the duplicate check; checking a row goes straight to
                // the change marking below.
                Boolean isOrgControl = (Boolean) args.getChangeSet()[0].getNewValue();
                if (!isOrgControl) {
                    DynamicObjectCollection collection = this.getModel().getDataEntity(true)
                            .getDynamicObjectCollection("entryentity");
                    // The changed row is taken from the client's focused row of the grid, not from
                    // the event.
                    int currentRowIndex = getCurrentRowIndex();
                    DynamicObject entryData = collection.get(currentRowIndex);

                    Map<Long, List<CostConfigRepeatDTO>> repeatData = CostHelper
                            .getCostConfigRepeatData(entryData.getLong("costcalset.id"));

                    if (!repeatData.isEmpty()) {
                        // The row's flag is then set back to TRUE on the same row, which re-enters
                        // this handler and falls through to the change marking.
                        this.showErrorMsg(
                                ResManager.loadKDString("关闭开关", "EnableCostParamPlugin_7", "swc-hsbs-formplugin",
                                        new Object[0]),
                                ResManager.loadKDString(
                                        "关闭参数失败。同一人力成本维度方案下同一成本对象请先调整至只有一条可用数据，再进行参数调整。",
                                        "EnableCostParamPlugin_5", "swc-hsbs-formplugin", new Object[0]),
                                repeatData);

                        // 关闭失败，恢复为开启状态
                        this.getModel().setValue("isorgcontrol", Boolean.TRUE, currentRowIndex);
                    }
                }

                // 标记分录业务变更
                BizChangedHelper.operateBizChangedSet(this.getModel().getDataEntity(true),
                        Collections.singletonList("entryentity"), BizChangedHelper.OperateEnum.ADD);
                // Marking the model as changed makes a later cancel raise the unsaved-changes
                // prompt in checkDataChange.
                this.getModel().setDataChanged(true);
                break;
            }
            case "isenablecostradio":
            default:
                break;
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only a Yes from this form's own confirm returns to view mode and refreshes; the Cancel
        // button, captioned as a return to editing, leaves the form in edit mode.
        if (CONFIRM_COSTPARAM_SAVE.equals(event.getCallBackId())
                && event.getResult().equals(MessageBoxResult.Yes)) {
            this.changeViewStatus(OperationStatus.VIEW);
            this.getView().updateView();
        }
    }

    private boolean checkDataChange() {
        // The confirm is asynchronous, so the flag returned below still reports the unsaved state,
        // and the user's answer arrives later in confirmCallBack.
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            // The captions of the Cancel and Yes buttons are replaced with text for returning to
            // edit and for leaving without saving.
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "EnableCostParamPlugin_2",
                    "swc-hsbs-formplugin", new Object[0]));

            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "EnableCostParamPlugin_3",
                    "swc-hsbs-formplugin", new Object[0]));

            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                    "EnableCostParamPlugin_4", "swc-hsbs-formplugin", new Object[0]);

            // The pattern matches the literal text backslash-r backslash-n, so a translation that
            // holds escaped line breaks is turned into real ones.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");

            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_COSTPARAM_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;

            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,
                    confirmCallBacks, btnNameMaps);
        }
        return this.getView().getModel().getDataChanged();
    }

    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
        // In view mode the save and cancel buttons are hidden and edit is shown; in edit mode it
        // is the other way round.
        Boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        this.getView().setVisible(isVisible, BAR_EDIT);
    }

    /**
     * 加载成本配置页面分录
     * 
     * @param controlMap
     */
    private void loadControlEntry(Map<Long, Boolean> controlMap) {

        AbstractFormDataModel model = (AbstractFormDataModel) this.getView().getModel();
        // Init mode keeps the batch row creation from firing propertyChanged for each isorgcontrol
        // value.
        model.beginInit();

        TableValueSetter setter = new TableValueSetter();
        setter.addField("costcalsetname");
        setter.addField("costcalset");
        setter.addField("isorgcontrol");

        // Each cost type id is mapped to its entity name, and ids with no name are skipped; the
        // row values must keep the addField order of name, cost type and flag.
        controlMap.forEach((costId, isControl) -> {
            String entityName = CostHelper.getCostCfgTypeMap().get(costId);
            if (!SWCStringUtils.isNotEmpty(entityName)) {
                return;
            }
            BasedataEntityType dataEntityType = (BasedataEntityType) EntityMetadataCache.getDataEntityType(entityName);
            setter.addRow(new Object[] {dataEntityType.getDisplayName().getLocaleValue(), costId, isControl});
        });

        // Old rows are removed first, so the grid always matches controlMap rather than being
        // appended to.
        model.deleteEntryData("entryentity");
        model.batchCreateNewEntryRow("entryentity", setter);

        model.endInit();
        this.getView().updateView("entryentity");
    }

    /**
     * 获取分录当前焦点行索引
     */
    private int getCurrentRowIndex() {
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        // Returns the focus row index that the client reports for the grid.
        return (proxy.getEntryState("entryentity")).getFocusRow();
    }

    /**
     * 错误信息提示
     * 
     * @param operateName
     * @param title
     * @param repeatData
     */
    private void showErrorMsg(String operateName, String title, Map<Long, List<CostConfigRepeatDTO>> repeatData) {

        // Runs on the map before the messages below are read from its DTOs.
        CostHelper.buildCostConfigRepeat(repeatData);

        List<String> failList = new ArrayList<>(10);
        repeatData.forEach((costTypeId, repeatDataList) -> {
            // Placeholders: {0} is the source type name, {1} is the cost adapter name, and {2} is
            // the object text, whose form depends on the cost type.
            String msg = ResManager.loadKDString(
                    "{0}中，人力成本维度方案“{1}”下“{2}”存在多条可用的成本设置。请先调整至只有一条可用数据，再进行参数调整。",
                    "EnableCostParamPlugin_6", "swc-hsbs-formplugin", new Object[0]);
            // For the employee type, {2} is the name followed by the number in brackets, such as
            // "X(001)" for name X and number 001.
            if (SWCCostConstants.COST_TYPE_EMP.equals(costTypeId)) {
                repeatDataList.forEach(data -> failList
                        .add(MessageFormat.format(msg, data.getSourceTypeName(), data.getCostAdapterName(),
                                data.getSourceName() + "(" + data.getSourceNumber() + ")")));
            } else if (SWCCostConstants.COST_TYPE_SALARYFILEITEM.equals(costTypeId)) {
                // For the salary file item type, {2} puts the creat-or-obj number first and the
                // source name in brackets.
                repeatDataList.forEach(data -> failList
                        .add(MessageFormat.format(msg, data.getSourceTypeName(), data.getCostAdapterName(),
                                data.getCreatOrobjNumber() + "(" + data.getSourceName() + ")")));
            } else if (SWCCostConstants.COST_TYPE_SALARYFILE.equals(costTypeId)) {
                // 薪资档案，源单名称里显示编码
                repeatDataList.forEach(data -> failList.add(MessageFormat.format(msg, data.getSourceTypeName(),
                        data.getCostAdapterName(), data.getSourceNumber())));
            } else {
                // Any other cost type uses the plain source name for {2}.
                repeatDataList.forEach(data -> failList.add(MessageFormat.format(msg, data.getSourceTypeName(),
                        data.getCostAdapterName(), data.getSourceName())));
            }
        });

        // All messages go into a single operation result form titled with the operation name.
        FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(operateName, title,
                failList);

        this.getView().showForm(parameters);
    }
}
