/*
 * Edit page for the batch calculation parameters, thread processing count and batch count, of the
 * salary parameter record whose id is passed in the "id" custom parameter. Before binding, it
 * loads that record through SWCSalaryParameterServiceHelper, fills both fields, stores this page
 * id in the parent view's page cache under PARAM_PAGEID, and opens in view mode with the dirty
 * flag cleared. Edit switches to edit mode before the operation runs. Save passes the record id to
 * the operation and returns to view mode on success. Cancel asks for confirmation when there are
 * unsaved changes, and confirmCallBack acts on the answer.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 *
 * 薪酬核算批量参数编辑页面
 */
public final class SalaryCalBatchParamPlugin extends SWCDataBaseEdit {

    private static final String OPKEY_SAVE = "save", OPKEY_EDIT = "edit", OPKEY_CANCEL = "cancel";

    private static final String BAR_SAVE = "barsave";
    private static final String BAR_EDIT = "baredit";
    private static final String BAR_CANCEL = "barcancel";

    private static final String CONFIRM_TAX_SAVE = "confirm_tax_save";
    private static final String PARAM_PAGEID = "PARAM_PAGEID";

    @Override
    public void beforeBindData(EventObject e) {
        // The "id" custom parameter must be a numeric String, because it is parsed with
        // Long.parseLong below; a null or non-numeric id throws NumberFormatException.
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // 1. 获取数据库参数数据
        // 1.1 获取请求参数
        String cfgId = (String)showParameter.getCustomParam("id");
        // 1.2 从数据库查询数据
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));

        // With no stored data, both fields are cleared and the form still opens in view mode. In
        // this branch the page id is not stored in the parent cache.
        if (paramDataMap == null || paramDataMap.size() == 0) {
            changeViewStatus(OperationStatus.VIEW);
            this.getModel().setValue("threaddealcount", null);
            this.getModel().setValue("batchcount", null);
            this.getModel().setDataChanged(false);
            return;
        }

        // Both values are cast to String, so the stored map must hold them as strings under
        // exactly these keys; a missing key yields null and leaves the field empty.
        String threadDealCount = (String)paramDataMap.get("threadDealCount");
        String batchCount = (String)paramDataMap.get("batchCount");
        // 2. 赋值给界面
        this.getModel().setValue("threaddealcount", threadDealCount);
        this.getModel().setValue("batchcount", batchCount);
        // 3. 将当前的PageId存入父容器缓存中
        this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
        changeViewStatus(OperationStatus.VIEW);
        // The dirty flag is cleared last because the setValue calls above mark the model as
        // changed, and the user would otherwise be asked to confirm discarding values they never
        // edited.
        this.getModel().setDataChanged(false);
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                // 保存时，需要将上面的CfgId放入传参中去
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                String cfgId = (String)showParameter.getCustomParam("id");
                operate.getOption().setVariableValue("id", cfgId);
                break;
            // Edit mode is set here, before the operation runs, so it takes effect even if the
            // edit operation itself later fails.
            case OPKEY_EDIT:
                changeViewStatus(OperationStatus.EDIT);
                break;
            default:
                break;
        }
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case OPKEY_SAVE:
                    changeViewStatus(OperationStatus.VIEW);
                    // 将数据改变标识置为false
                    this.getModel().setDataChanged(false);
                    this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin", new Object[0]));
                    break;
                case OPKEY_CANCEL:
                    // The view is reloaded at once only when nothing changed; with unsaved
                    // changes, confirmCallBack decides after the user answers.
                    if (!checkDataChange()) {
                        changeViewStatus(OperationStatus.VIEW);
                        this.getView().updateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // 替换换行符\r\n
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");

            // confirmCallBack matches CONFIRM_TAX_SAVE to recognise the answer to this dialog.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_TAX_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        return this.getView().getModel().getDataChanged();
    }

    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only the button relabelled as exit directly (Yes) discards edits, by returning to view
        // mode and reloading the form with updateView. The return-to-edit button is not handled,
        // so the form stays in edit mode with its changes.
        if (CONFIRM_TAX_SAVE.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
            this.changeViewStatus(OperationStatus.VIEW);
            this.getView().updateView();
        }
    }

    /**
     * 根据视图状态改变菜单的可见性
     */
    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
        // VIEW shows only edit; any other status shows save and cancel and hides edit.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        this.getView().setVisible(isVisible, BAR_EDIT);
    }

}
