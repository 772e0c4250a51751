/*
 * Form plugin for a salary-parameter page that edits one flag, needlaw, for the parameter node
 * whose id arrives as the custom param "id". When data is bound, it loads that node's stored
 * parameter map, fills the field and two explanatory labels, puts this page's id into the parent
 * page's cache, and opens the page read-only. On save, the node id travels to the operation as a
 * variable. After a successful operation, the view switches between VIEW and EDIT. A cancel with
 * unsaved changes opens a confirm box, and only the "exit" answer, handled in confirmCallBack,
 * reloads the view.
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
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @description 付款主体参数
 * 
 */
public final class PaySubjectParamPlugin extends SWCDataBaseEdit {
    // 当前页面id存入父页面缓存时使用的键
    private static final String PARAM_PAGEID = "PARAM_PAGEID";
    /**
     * Operation key matched in afterDoOperation for the cancel button.
     */
    private static final String OPKEY_CANCEL = "cancel";
    /**
     * The same callback id is used to open the box in checkDataChange and to recognise its answer
     * in confirmCallBack, so both places must keep the same value or the reload never runs.
     */
    private static final String CONFIRM_PAYSUBJECT_SAVE = "confirm_paySubject_save";
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        String nodeId = (String)showParameter.getCustomParam("id");
        // Without an id there is no node to load, so the page keeps its defaults and nothing goes
        // into the parent's cache.
        if (SWCStringUtils.isEmpty(nodeId)) {
            return;
        }
        // Makes this page's id available to the parent page under PARAM_PAGEID.
        this.getView().getParentView().getPageCache().put(PARAM_PAGEID, this.getView().getPageId());
        // Long.parseLong throws NumberFormatException if the id is not numeric, for example "abc".
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));
        // A null result is replaced by an empty map, so the lookup below yields null instead of
        // throwing.
        paramMap = paramMap != null ? paramMap : new HashMap<>(16);
        IDataModel model = this.getModel();
        model.setValue("needlaw", paramMap.get("needlaw"));
        setText("labelap1",
            ResManager.loadKDString("系统建议将劳动合同主体、薪酬支付主体、参保单位、纳税单位都统一基于法律实体构建，这有助于识别法律法规风险。例如，员工的劳动合同主体与参保单位不一致，可能导致无法进行工伤保险理赔。",
                "PaySubjectParamPlugin_0", "swc-hsbs-formplugin"));
        setText("labelap2", ResManager.loadKDString(
            "若初始上线时未设置关联法律实体，后续需要关联法律实体时需自行开启参数控制，并为系统已有的劳动合同主体、薪酬支付主体、参保单位、纳税单位关联法律实体。", "PaySubjectParamPlugin_1",
            "swc-hsbs-formplugin"));
        // The page starts read-only, and the edit operation switches it to EDIT in
        // afterDoOperation.
        this.changeViewStatus(OperationStatus.VIEW);
        // Setting needlaw above marks the model as changed, and clearing the flag keeps a later
        // cancel from prompting about values that were only loaded.
        this.getModel().setDataChanged(false);
    }
    
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            case "save":
                // The node id is passed as operation variable "id" so the save operation has the
                // node it belongs to.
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
        // Failed operations are ignored here, so a failed save leaves the page in EDIT with the
        // edits kept.
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "save":
                    // The changed flag is cleared before returning to VIEW so that a following
                    // cancel does not prompt.
                    this.getModel().setDataChanged(false);
                    this.getView().showSuccessNotification(
                        ResManager.loadKDString("保存成功。", "SalarySlipParameterEdit_2", "swc-hsbs-formplugin"));
                    this.changeViewStatus(OperationStatus.VIEW);
                    break;
                case OPKEY_CANCEL:
                    // checkDataChange opens the confirm box itself when there are changes, so only
                    // unchanged data is reloaded at once.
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
        if (CONFIRM_PAYSUBJECT_SAVE.equals(event.getCallBackId()) && event.getResult().equals(MessageBoxResult.Yes)) {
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
            // The loaded text may hold the literal characters backslash-r-backslash-n, and the
            // regex turns each such sequence into a real line break, so "a\r\nb" written that way
            // shows as two lines.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(CONFIRM_PAYSUBJECT_SAVE, this);
            // With btnNameMaps, the Cancel button is relabelled 返回编辑 and the Yes button 直接退出.
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            this.getView().showConfirm(msg, this.getView().getModel().getChangeDesc(), options, ConfirmTypes.Save,
                confirmCallBacks, btnNameMaps);
        }
        // The user's answer arrives later in confirmCallBack, so this result only reports whether
        // changes existed when the box was shown.
        return this.getView().getModel().getDataChanged();
    }
    
    private void changeViewStatus(OperationStatus status) {
        this.getView().setStatus(status);
    }
    
    // 重新设置文案
    private void setText(String key, String content) {
        // The null check skips a label key that the form does not contain.
        Label labelAp = this.getView().getControl(key);
        if (labelAp != null) {
            labelAp.setText(content);
        }
    }
}
