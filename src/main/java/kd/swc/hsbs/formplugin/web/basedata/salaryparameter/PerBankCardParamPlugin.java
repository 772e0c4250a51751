/*
 * Form plugin for the personal bank card parameter page, which edits the flags needaudit and
 * needupdateset of the parameter node given by the custom param "id". Binding loads the node's
 * stored parameter map into the two fields, puts this page's id into the parent page's cache, and
 * leaves the page read-only with the changed flag cleared. Save passes the node id to the
 * operation. A successful save returns to VIEW and refreshes the bank card cache through
 * PerBankcardServiceHelper. Cancel with unsaved changes asks for confirmation, and the view
 * reloads only when the user picks exit.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.perbankcard.PerBankcardServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @description 个人银行卡
 * 
 */
public final class PerBankCardParamPlugin extends SWCDataBaseEdit {
    // 当前页面id存入父页面缓存时使用的键
    private static final String PARAM_PAGEID = "PARAM_PAGEID";
    private static final String OPKEY_CANCEL = "cancel";
    /**
     * This callback id ties the confirm box opened in checkDataChange to its handling in
     * confirmCallBack.
     */
    private static final String CONFIRM_BANKCARD_SAVE = "confirm_bankcard_save";
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String nodeId = (String)showParameter.getCustomParam("id");
        // A missing or empty id leaves the page unbound and the parent cache untouched.
        if (SWCStringUtils.isEmpty(nodeId)) {
            return;
        }
        // Makes this page's id available to the parent page under PARAM_PAGEID.
        this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
        // A non-numeric id makes Long.parseLong throw NumberFormatException.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));
        // A null map becomes an empty one, so both fields below are set to null instead of
        // throwing.
        paramMap = paramMap != null ? paramMap : new HashMap<>(16);
        IDataModel model = this.getModel();
        model.setValue("needaudit", paramMap.get("needaudit"));
        model.setValue("needupdateset", paramMap.get("needupdateset"));
        // The page opens read-only, and the edit operation later moves it to EDIT.
        changeViewStatus(OperationStatus.VIEW);
        // The two setValue calls mark the model dirty, so the flag is reset to keep cancel from
        // reporting loaded values as edits.
        this.getModel().setDataChanged(false);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
                // Hands the node id to the save operation as variable "id".
                operate.getOption().setVariableValue("id", (String)this.getView().getFormShowParameter().getCustomParam("id"));
                break;
            default:
                break;
        }
    }
    
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        // Only successful operations change view state, so a failed save stays in EDIT with the
        // edits intact.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "save":
                    this.getModel().setDataChanged(false);
                    changeViewStatus(OperationStatus.VIEW);
                    // Runs only after a successful save, so the cache is refreshed once the new
                    // flags are stored.
                    PerBankcardServiceHelper.setBankCardCacheMap();
                    this.getView().showSuccessNotification(
                        ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin"));
                    break;
                case OPKEY_CANCEL:
                    // When changes exist, checkDataChange shows the confirm box and the reload
                    // waits for its answer, while unchanged data reloads at once.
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
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // 确认直接退出时刷新页面
        if (CONFIRM_BANKCARD_SAVE.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
            this.getView().updateView();
        }
    }
    
    /**
     * 数据有未保存的更改时弹出确认框
     *
     * @return 数据是否已更改
     */
    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>(16);
            // 返回编辑
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "EnableCostParamPlugin_2", "swc-hsbs-formplugin"));
            // 直接退出
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "EnableCostParamPlugin_3", "swc-hsbs-formplugin"));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "EnableCostParamPlugin_4",
                "swc-hsbs-formplugin");
            // Turns literal backslash-r-backslash-n sequences in the resource text into real line
            // breaks.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_BANKCARD_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,
                confirmCallBacks, btnNameMaps);
        }
        // The answer comes later via confirmCallBack, so this only reports whether changes were
        // present.
        return this.getView().getModel().getDataChanged();
    }
    
    /**
     * 修改视图状态
     *
     * @param status 目标状态
     */
    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
    }
}
