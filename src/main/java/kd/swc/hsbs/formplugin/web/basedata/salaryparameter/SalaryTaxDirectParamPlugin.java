/*
 * Backs the form that shows and saves the switch held in the "istaxdirect" field of one
 * salary-parameter record. The record id arrives as the custom show parameter "id". beforeBindData
 * loads the stored value into the model without marking it changed, and opens the form read-only.
 * The edit operation unlocks the form, and a successful save locks it again and refreshes the
 * switch cache. changeViewStatus is the single place that keeps the view status and the save,
 * cancel and edit toolbar buttons consistent.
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
import kd.swc.hsbp.business.taxservice.TaxDirectServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @description: 个税直连服务配置
 **/
public class SalaryTaxDirectParamPlugin extends SWCDataBaseEdit {
    /**
     * Operation keys compared against FormOperate.getOperateKey(); the BAR_ constants are the
     * toolbar item keys that changeViewStatus shows or hides.
     */
    private static final String OPKEY_SAVE = "save";
    private static final String OPKEY_EDIT = "edit";
    private static final String BAR_SAVE = "barsave";
    private static final String BAR_CANCEL = "barcancel";
    private static final String BAR_EDIT = "baredit";
    private static final String OPKEY_CANCEL = "cancel";
    /**
     * Key under which this form's page id is written into the parent view's page cache.
     */
    private static final String PARAM_PAGEID = "PARAM_PAGEID";

    @Override
    public void beforeBindData(EventObject evt) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        // The id must be a numeric string: Long.parseLong throws NumberFormatException when it is
        // null or non-numeric, so the form cannot bind without it.
        String cfgId = (String) showParameter.getCustomParam("id");
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        if (paramDataMap != null && !paramDataMap.isEmpty()) {
            // A stored null is passed on as null, not turned into false.
            Boolean enableControl = (Boolean) paramDataMap.get("istaxdirect");
            // The value is set between beginInit and endInit so that loading is treated as
            // initialisation rather than as a user edit.
            getModel().beginInit();
            getModel().setValue("istaxdirect", enableControl);
            getModel().endInit();
            getView().getParentView().getPageCache().put(SalaryTaxDirectParamPlugin.PARAM_PAGEID, getView().getPageId());
            changeViewStatus(OperationStatus.VIEW);
            // Clearing the dirty flag last means the cancel check in checkDataChange starts from
            // an unchanged form.
            getModel().setDataChanged(false);
            return;
        }
        // No stored parameters (a null or empty map) means the switch is shown as false.
        getModel().beginInit();
        getModel().setValue("istaxdirect", Boolean.FALSE);
        getModel().endInit();
        getView().getParentView().getPageCache().put(SalaryTaxDirectParamPlugin.PARAM_PAGEID, getView().getPageId());
        getModel().setDataChanged(false);
        changeViewStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case SalaryTaxDirectParamPlugin.OPKEY_SAVE:
                operate.getOption().setVariableValue("id", getPageCache().get("id"));
                // The save operation carries the form's custom "id" parameter as its "id"
                // variable, set after the page-cache value so that this value is the one passed
                // on.
                FormShowParameter showParameter = getView().getFormShowParameter();
                String cfgId = (String) showParameter.getCustomParam("id");
                operate.getOption().setVariableValue("id", cfgId);
                break;
            case SalaryTaxDirectParamPlugin.OPKEY_EDIT:
                // Switches to EDIT before the edit operation runs, which shows save and cancel and
                // hides edit.
                changeViewStatus(OperationStatus.EDIT);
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
        // Failed operations leave the view status and buttons unchanged.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case SalaryTaxDirectParamPlugin.OPKEY_SAVE:
                    changeViewStatus(OperationStatus.VIEW);
                    // After a successful save the form goes back to read-only with a clean dirty
                    // flag, so a later cancel raises no prompt.
                    getModel().setDataChanged(false);
                    getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin", new Object[0]));
                    // 刷新个税直连开关缓存
                    TaxDirectServiceHelper.setTaxDirectCacheMap();
                    break;
                case SalaryTaxDirectParamPlugin.OPKEY_CANCEL:
                    // updateView runs only when nothing is dirty; with unsaved changes the confirm
                    // dialog is shown instead.
                    if (!checkDataChange()) {
                        changeViewStatus(OperationStatus.VIEW);
                        getView().updateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 判断界面数据是否有修改
     */
    private boolean checkDataChange() {
        // Reads the model's dirty flag, which beforeBindData and a successful save reset.
        boolean isChange = getView().getModel().getDataChanged();

        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // The regex matches a literal backslash-r backslash-n in the loaded text and turns it
            // into a real line break, for resource text that keeps the escape as plain characters.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            // The answer goes to this plugin under the callback id "confirm_tax_save"; the buttons
            // are relabelled so that Cancel means keep editing and Yes means leave without saving.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("confirm_tax_save", this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }

        // Re-reads the flag after the dialog call; the user's answer comes through the callback,
        // so a dirty form still returns true here.
        return getView().getModel().getDataChanged();
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        if ("confirm_tax_save".equals(evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            // 不保存直接退出：恢复只读状态
            changeViewStatus(OperationStatus.VIEW);
            getView().updateView();
        }
    }

    private void changeViewStatus(OperationStatus status) {
        getView().setStatus(status);
        // VIEW hides save and cancel and shows edit; any other status does the reverse.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        getView().setVisible(isVisible, BAR_EDIT);
    }

}
