/*
 * Controls the view mode and toolbar of a single parameter form whose save, edit and cancel
 * operations are handled by the base plugin. Before save, the record id passed to the form in the
 * "id" custom parameter is copied into the operation options so the save acts on that record.
 * After a successful operation, save switches to view mode and clears the dirty flag, and edit
 * switches to edit mode. Cancel refreshes the view, or shows a leave-without-saving confirmation
 * when there are unsaved changes. changeViewStatus keeps the save/cancel buttons and the edit
 * button mutually exclusive.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;

/**
 * 计算结果覆盖参数设置插件
 *
 */
public final class ResultCoverParamPlugin extends SingleParamBasePlugin {

    private static final String CONFIRM_RESULTCOVERPARAM_SAVE = "confirm_resultcoverparam_save";
    private static final String OPKEY_CANCEL = "cancel";

    private static final String BAR_SAVE = "barsave";
    private static final String BAR_EDIT = "baredit";
    private static final String BAR_CANCEL = "barcancel";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
                // The cast assumes the "id" custom parameter was set as a String when the form was
                // opened.
                operate.getOption().setVariableValue("id", (String) this.getView().getFormShowParameter().getCustomParam("id"));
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
        // A failed operation leaves the view mode and the toolbar untouched.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "save":
                    // 将数据改变标识置为false
                    this.getModel().setDataChanged(false);
                    changeViewStatus(OperationStatus.VIEW);
                    break;
                case OPKEY_CANCEL:
                    // checkDataChange returns true only after it has opened the confirmation, so
                    // the view is refreshed directly only when nothing was changed; otherwise the
                    // dialog takes over.
                    if (!checkDataChange()) {
                        changeViewStatus(OperationStatus.VIEW);
                        this.getView().updateView();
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

    /**
     * 根据视图状态改变菜单的可见性
     */
    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
        // In view mode only edit is visible; in any other status, such as EDIT, save and cancel
        // are visible and edit is hidden.
        Boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        this.getView().setVisible(isVisible, BAR_EDIT);
    }

    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "WtcInteCfgParamPlugin_2", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "WtcInteCfgParamPlugin_3", "swc-hsbs-formplugin", new Object[0]));
            // The replace below uses a regex that matches the literal four-character text
            // backslash-r-backslash-n. If the loaded translation carries that text instead of a
            // real line break, it becomes a real CRLF before display.
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "WtcInteCfgParamPlugin_4", "swc-hsbs-formplugin", new Object[0]);
            // 替换换行符\r\n
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");

            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_RESULTCOVERPARAM_SAVE, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        // The flag is read again after the dialog is shown, so the caller gets true whenever the
        // form was dirty on entry.
        return this.getView().getModel().getDataChanged();
    }
}
