/*
 * Edits the single enablecontrol switch of one salary parameter node, with view, edit and cancel
 * handling. beforeBindData loads the stored value by the id custom parameter and keeps it in the
 * page cache as the saved baseline. propertyChanged compares each new value with that baseline to
 * set the dirty flag, and a successful save moves the baseline to the saved value. Cancel with
 * unsaved changes opens a confirmation, and its Yes answer, handled in confirmCallBack, returns
 * the form to view status.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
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
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 薪酬核算参数配置
 **/
public final class ItemGroupControlParamPlugin extends SWCDataBaseEdit {
    private final static String OPKEY_SAVE = "save";
    private final static String OPKEY_EDIT = "edit";
    private final static String OPKEY_CANCEL = "cancel";
    private final static String BAR_SAVE = "barsave";
    private final static String BAR_EDIT = "baredit";
    private final static String BAR_CANCEL = "barcancel";
    /**
     * Callback id that links the unsaved-changes dialog to confirmCallBack.
     */
    private final static String CONFIRM_TAX_SAVE = "confirm_tax_save";
    /**
     * Key under which this page's id is written into the parent view's page cache.
     */
    private final static String PARAM_PAGEID = "PARAM_PAGEID";

    /**
     *  重写该方法，目的是在BOS平台获取到事件参数后，取出自定义参数，并设置到页面缓存
     **/
    @Override
    public void beforeBindData(EventObject evt) {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String cfgId = (String)showParameter.getCustomParam("id");
        // The id custom parameter must be a numeric string for Long.parseLong.
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        SWCPageCache pageCache = new SWCPageCache(this.getView());
        // A null or empty map means nothing is stored yet, so the switch starts as false and false
        // becomes the baseline.
        if (paramDataMap != null && paramDataMap.size() != 0) {
            Boolean enableControl = (Boolean) paramDataMap.get("enablecontrol");
            // Baseline for propertyChanged: the last loaded or saved value of the switch.
            pageCache.put("enablecontrol", enableControl);
            this.getModel().setValue("enablecontrol", enableControl);
            //设置父页面缓存
            this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
            this.changeViewStatus(OperationStatus.VIEW);
            // Clears the dirty flag raised by setValue above, so opening the form does not count
            // as an edit.
            this.getModel().setDataChanged(false);
        } else {
            this.getModel().setValue("enablecontrol", false);
            //设置父页面缓存
            this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
            this.changeViewStatus(OperationStatus.VIEW);
            this.getModel().setDataChanged(false);
            pageCache.put("enablecontrol", false);
        }
    }

    // 在BOS平台发送请求到服务器之前
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                String cfgId = (String)showParameter.getCustomParam("id");
                // Tells the server-side save which parameter record to write; the id comes from
                // the show parameter here.
                operate.getOption().setVariableValue("id", cfgId);
                break;
            case OPKEY_EDIT:
                // Edit is handled on the client only, switching status before the request is sent.
                this.changeViewStatus(OperationStatus.EDIT);
                break;
            default:
                break;
        }
    }

    // 在BOS平台调用服务后
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();

        // Failed operations leave the status, the baseline and the dirty flag untouched.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
            case OPKEY_SAVE:
                this.changeViewStatus(OperationStatus.VIEW);
                SWCPageCache pageCache = new SWCPageCache(this.getView());
                Boolean enableControl = (Boolean)this.getModel().getValue("enablecontrol");
                // Moves the baseline to the saved value, so toggling back to it afterwards counts
                // as unchanged.
                pageCache.put("enablecontrol", enableControl);
                this.getModel().setDataChanged(false);
                this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin", new Object[0]));
                break;
            case OPKEY_CANCEL:
                // With changes present, a confirmation is shown and this returns true, which
                // leaves the outcome to confirmCallBack; otherwise the form returns to view.
                if (!this.checkDataChange()) {
                    this.changeViewStatus(OperationStatus.VIEW);
                    this.getView().updateView();
                }
                break;
            default:
                break;
        }
    }

    // 检测是否数据更改
    private boolean checkDataChange() {
        boolean isChange = this.getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // Turns the literal characters backslash-r-backslash-n from the resource text into a
            // real line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_TAX_SAVE, this);
            final MessageBoxOptions options = MessageBoxOptions.OKCancel;
            // Cancel keeps the user editing; Yes is the button labelled to exit without saving.
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        return this.getView().getModel().getDataChanged();
    }

    // 二次确认回调
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Only Yes on this dialog returns the form to view status and redraws it.
        if (CONFIRM_TAX_SAVE.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
            this.changeViewStatus(OperationStatus.VIEW);
            this.getView().updateView();
        }
    }

    // 改变视图状态
    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
        // In view status only edit is visible; in edit status save and cancel show and edit is
        // hidden.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        this.getView().setVisible(!isVisible, new String[]{BAR_SAVE, BAR_CANCEL});
        this.getView().setVisible(isVisible, new String[]{BAR_EDIT});
    }

    // 属性变化
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String fieldKey = evt.getProperty().getName();
        ChangeData[] changeSets = evt.getChangeSet();
        if ("enablecontrol".equals(fieldKey)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // Compares with the baseline set on load or save. For example, with baseline true,
            // switching to false marks the form dirty and switching back to true clears it.
            Boolean originalValue = pageCache.get("enablecontrol", Boolean.class);
            // Only the first change row is read.
            Boolean newValue = (Boolean) changeSets[0].getNewValue();
            if (originalValue.equals(newValue)) {
                this.getModel().setDataChanged(false);
            } else {
                this.getModel().setDataChanged(true);
            }
        }
    }
}
