/*
 * Backs the form that shows and saves the switch held in the "enabletaxcal" field of one
 * salary-parameter record. The record is found by the custom show parameter "id". Loading fills
 * the model without marking it dirty and opens read-only, the edit operation unlocks it, and a
 * successful save locks it again and refreshes the tax-calculation cache. Turning the switch from
 * on to off is checked right away against two record counts. If calculation rules or payroll tasks
 * still depend on the service, the switch is put back on. Cancelling with unsaved changes raises a
 * confirm dialog whose answer is handled in confirmCallBack.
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
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.enums.CalPayrollTaskStateEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @description: 中国个税计算服务配置
 **/
public final class SalaryTaxParamPlugin extends SWCDataBaseEdit {

    private static final String OPKEY_SAVE = "save";
    private static final String OPKEY_EDIT = "edit";
    private static final String OPKEY_CANCEL = "cancel";
    private static final String BAR_SAVE = "barsave";
    private static final String BAR_EDIT = "baredit";
    private static final String BAR_CANCEL = "barcancel";
    /**
     * Callback id for the unsaved-changes dialog; checkDataChange passes the same text as a
     * literal, and confirmCallBack matches on this constant.
     */
    private static final String CONFIRM_TAX_SAVE = "confirm_tax_save";
    private static final String PARAM_PAGEID = "PARAM_PAGEID";

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter showParameter = getView().getFormShowParameter();
        String cfgId = (String) showParameter.getCustomParam("id");
        // The custom "id" must be a numeric string; otherwise Long.parseLong throws before any
        // binding happens.
        Map<String, Object> paramDataMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(cfgId));
        if (paramDataMap != null && !paramDataMap.isEmpty()) {
            Boolean enableControl = (Boolean) paramDataMap.get("enabletaxcal");
            // Loading between beginInit and endInit counts as initialisation, so the later
            // propertyChanged check is not meant to treat the stored value as a user edit.
            getModel().beginInit();
            getModel().setValue("enabletaxcal", enableControl);
            getModel().endInit();
            getView().getParentView().getPageCache().put(SalaryTaxParamPlugin.PARAM_PAGEID, getView().getPageId());
            changeViewStatus(OperationStatus.VIEW);
            getModel().setDataChanged(false);
            return;
        }
        // With no stored parameters the switch defaults to off, the form is clean and read-only.
        getModel().beginInit();
        getModel().setValue("enabletaxcal", Boolean.FALSE);
        getModel().endInit();
        getView().getParentView().getPageCache().put(SalaryTaxParamPlugin.PARAM_PAGEID, getView().getPageId());
        getModel().setDataChanged(false);
        changeViewStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case OPKEY_SAVE:
                // The value finally passed as the operation's "id" variable is the custom show
                // parameter set a few steps below, after this page-cache value.
                operate.getOption().setVariableValue("id", getPageCache().get("id"));
                FormShowParameter showParameter = getView().getFormShowParameter();
                String cfgId = (String) showParameter.getCustomParam("id");
                operate.getOption().setVariableValue("id", cfgId);
                break;
            case OPKEY_EDIT:
                changeViewStatus(OperationStatus.EDIT);
                break;
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String optKey = args.getProperty().getName();
        // Only changes to "enabletaxcal" are handled; other fields fall through with no action.
        if (SWCStringUtils.equals(optKey, "enabletaxcal")) {
            openTaxCalChangeEvent(args);
        }
    }

    private void openTaxCalChangeEvent(PropertyChangedArgs args) {
        // Any change to the switch marks the form dirty, even when the checks below put the value
        // back.
        getModel().setDataChanged(true);

        ChangeData[] changeDatas = args.getChangeSet();
        // Only the first entry of the change set is read.
        ChangeData data = changeDatas[0];

        Boolean oldVal = (Boolean) data.getOldValue();
        Boolean newVal = (Boolean) data.getNewValue();
        // A null on either side skips the checks, so a change to or from an empty value is
        // accepted as is.
        if (oldVal == null || newVal == null) {
            return;
        }

        // Only on-to-off is checked; off-to-on is always accepted. For example, old true and new
        // false with one open payroll task counted gives false from judgeCalPayRollTaskAllow, and
        // the switch is set back to true.
        if (oldVal && !newVal) {
            // Both counts run every time before either result is tested.
            boolean calPayRollTaskAllow = judgeCalPayRollTaskAllow();
            boolean calRuleAllow = judgeCalRuleAllow();
            if (!calPayRollTaskAllow || !calRuleAllow) {
                String msg = ResManager.loadKDString("所有中国个税服务为“中国个税云计算服务”的薪资核算任务的任务状态需为“已审批通过”或“已废弃”，并且不存在中国个税服务为“中国个税云计算服务”、使用状态为“可用”的计算规则。", "SalaryTaxParamPlugin_1", "swc-hsbs-formplugin", new Object[]{});
                getView().showTipNotification(msg);
                // Setting the value here may run this handler again (old false, new true), which
                // sets the dirty flag; clearing the flag after this call keeps the reverted form
                // clean.
                getModel().setValue("enabletaxcal", true);
                getModel().setDataChanged(false);
            }

        }
    }

    /**
     * 判断计算规则是否允许修改
     *
     * @return true为允许
     */
    private boolean judgeCalRuleAllow() {
        // Counts calculation rules that are enabled, current-version, in data status "0" or "1",
        // and have opentaxcal "1"; any such rule blocks turning the switch off.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calrule");
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and("iscurrentversion", "=", Boolean.TRUE);
        filter.and("datastatus", "in", new String[]{"0", "1"});
        filter.and("opentaxcal", "=", "1");
        int count = helper.count(new QFilter[]{filter});
        return count == 0;
    }

    /**
     * 判断薪资核算任务是否允许修改
     *
     * @return true为允许
     */
    private boolean judgeCalPayRollTaskAllow() {
        // Counts payroll tasks whose state is neither approved nor disused and whose rule version
        // has opentaxcal "1"; a count of zero means no task blocks the change.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        QFilter filter = new QFilter("taskstatus", "not in", new String[]{CalPayrollTaskStateEnum.APPROVALED.getCode(), CalPayrollTaskStateEnum.DISUSED.getCode()});
        filter.and("calrulev.opentaxcal", "=", "1");
        int count = helper.count(new QFilter[]{filter});
        return count == 0;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case OPKEY_SAVE:
                    // A successful save returns the form to read-only with a clean dirty flag, so
                    // a later cancel shows no prompt.
                    changeViewStatus(OperationStatus.VIEW);
                    getModel().setDataChanged(false);
                    getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin", new Object[0]));
                    // 刷新个税计算引擎开关缓存
                    TaxCalServiceHelper.setTaxCalCacheMap();
                    break;
                case OPKEY_CANCEL:
                    if (!checkDataChange()) {
                        // Refreshes the view directly only when nothing is dirty; otherwise
                        // checkDataChange has opened the dialog and confirmCallBack finishes the
                        // cancel.
                        changeViewStatus(OperationStatus.VIEW);
                        getView().updateView();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        if (CONFIRM_TAX_SAVE.equals(event.getCallBackId())) {
            // Yes carries the "leave without saving" label, so only that answer returns to
            // read-only and refreshes the view; Cancel ("back to editing") leaves the form in edit
            // state.
            if (event.getResult().equals(MessageBoxResult.Yes)) {
                changeViewStatus(OperationStatus.VIEW);
                getView().updateView();
            }
        }
    }

    /**
     * 判断界面数据是否有修改
     */
    private boolean checkDataChange() {
        boolean isChange = getView().getModel().getDataChanged();

        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "SalaryParameterTreePlugin_0", "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "SalaryParameterTreePlugin_1", "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "SalaryParameterTreePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // Converts a literal backslash-r backslash-n in the loaded text into a real line break
            // before display.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("confirm_tax_save", this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, getView().getModel().getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }

        // The answer arrives later through confirmCallBack, so a dirty form still returns true and
        // the caller skips its own refresh.
        return getView().getModel().getDataChanged();
    }

    private void changeViewStatus(OperationStatus status) {
        getView().setStatus(status);
        // VIEW hides save and cancel and shows edit; EDIT does the reverse.
        boolean isVisible = OperationStatus.VIEW.equals(status);
        getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        getView().setVisible(isVisible, BAR_EDIT);
    }


}
