/*
 * Edits the salary-adjustment fetch parameter of one parameter node, whose id arrives as the
 * custom parameter "id". On binding it loads the stored parameters, fills selectlevel and opens in
 * view mode with a clean dirty flag. The toolbar switches between view and edit through
 * changeViewStatus, which also reloads the embedded adjustment-property list with a matching
 * enable flag. Save passes the node id to the operation. Cancel with unsaved edits asks for
 * confirmation, and the answer is handled later in confirmCallBack.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @Description: 调薪取数配置参数插件
 */
public final class AdjFetchCfgParamPlugin extends SWCDataBaseEdit {

    /**
     * 保存按钮
     */
    private static final String BAR_SAVE = "barsave";

    /**
     * 编辑按钮
     */
    private static final String BAR_EDIT = "baredit";

    /**
     * 取消按钮
     */
    private static final String BAR_CANCEL = "barcancel";

    /**
     * Operation key handled in afterDoOperation; it is distinct from the toolbar item key
     * BAR_CANCEL.
     */
    private static final String OPKEY_CANCEL = "cancel";

    /**
     * 取消界面编辑时确认保存标识
     */
    private static final String CONFIRM_ADJFETCHCONFIG_SAVE = "confirm_adjfetchconfig_save";

    private static final String KEY_PROPERTYRANGE_PANEL = "propertyrange";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The page must be opened with a numeric "id" custom parameter, because Long.parseLong
        // throws NumberFormatException on a missing or non-numeric value.
        String nodeId = (String) showParameter.getCustomParam("id");
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));
        // A null map means nothing has been stored for this node, so the fields keep their
        // defaults.
        if (paramMap != null) {
            initParam(paramMap);
        }
        changeViewStatus(OperationStatus.VIEW);
        // initParam writes through setValue, which marks the model as changed; resetting the flag
        // stops Cancel from prompting right after the page opens.
        getModel().setDataChanged(false);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
                // The node id is copied into the operation option so the save operation knows
                // which parameter node to write.
                operate.getOption().setVariableValue("id",
                    (String) this.getView().getFormShowParameter().getCustomParam("id"));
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
        // Failed operations leave the toolbar and view state untouched.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "save":
                    // The flag is cleared before returning to view mode so that a later cancel
                    // finds no pending changes.
                    getModel().setDataChanged(false);
                    changeViewStatus(OperationStatus.VIEW);
                    break;
                case OPKEY_CANCEL:
                    // When changes exist, a confirmation has just been shown and the refresh is
                    // left to confirmCallBack; the page only returns to view mode and is refreshed
                    // here when nothing changed.
                    if (!checkDataChange()) {
                        changeViewStatus(OperationStatus.VIEW);
                        getView().updateView();
                    }
                    break;
                case "edit":
                    changeViewStatus(OperationStatus.EDIT);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        if (CONFIRM_ADJFETCHCONFIG_SAVE.equals(event.getCallBackId())) {
            // Only the Yes button, labelled to exit directly, discards the edits; the Cancel
            // button, labelled to return to editing, keeps the page in edit mode.
            if (event.getResult().equals(MessageBoxResult.Yes)) {
                changeViewStatus(OperationStatus.VIEW);
                getView().updateView();
            }

        }
    }

    /**
     * 检查界面数据是否更改
     */
    private boolean checkDataChange() {

        // The prompt appears only for a dirty model, and its answer arrives asynchronously through
        // confirmCallBack.
        boolean isChange = getView().getModel().getDataChanged();
        if (isChange) {
            // The labels are keyed by MessageBoxResult values and replace the default texts of the
            // OK/Cancel buttons.
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑",
                "WtcInteCfgParamPlugin_2", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出",
                "WtcInteCfgParamPlugin_3", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                "WtcInteCfgParamPlugin_4", "swc-hsbs-formplugin", new Object[0]);
            // The regex matches the literal backslash-r-backslash-n characters a resource string
            // may contain and turns them into a real line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");

            ConfirmCallBackListener confirmCallBacks =
                new ConfirmCallBackListener(CONFIRM_ADJFETCHCONFIG_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,
                confirmCallBacks, btnNameMaps);
        }
        // The dirty flag is returned, so the result is true exactly when the prompt was shown.
        return getView().getModel().getDataChanged();

    }

    /**
     * 变换按钮状态
     */
    private void changeViewStatus(OperationStatus status) {
        // The flag is true in view mode. For example, EDIT gives false, which shows save and
        // cancel, hides edit, enables selectlevel and passes "1" to the list.
        Boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible,  BAR_SAVE, BAR_CANCEL);
        this.getView().setVisible(isVisible,  BAR_EDIT);
        this.getView().setEnable(!isVisible, "selectlevel");
        // 加载调薪属性列表界面
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId("hsbs_adjproperty");
        formShowParameter.setFormId("hsbs_adjpropertylist");
        formShowParameter.getOpenStyle().setTargetKey(KEY_PROPERTYRANGE_PANEL);
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // "0" opens the embedded list read-only in view mode, and "1" opens it editable in edit
        // mode.
        formShowParameter.setCustomParam("enable", isVisible ? "0" : "1");
        // The list is reopened in the propertyrange container on every status change so that it
        // picks up the new enable value.
        this.getView().showForm(formShowParameter);
    }

    private void initParam(Map<String, Object> paramMap) {
        AbstractFormDataModel model = (AbstractFormDataModel) getModel();
        String selectLevel = (String) paramMap.get("selectlevel");
        model.setValue("selectlevel", selectLevel);
    }
}
