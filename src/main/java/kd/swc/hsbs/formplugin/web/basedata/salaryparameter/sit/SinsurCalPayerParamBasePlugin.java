/*
 * Edits one stored parameter, welfarepayerdependon, for the parameter node whose id arrives as the
 * form's custom parameter "id". On opening, initParam loads the saved value through
 * SWCSalaryParameterServiceHelper and the form starts read-only. The edit operation switches it to
 * edit mode, and save passes the node id to the operation. Cancel either refreshes the view or
 * asks the user to confirm discarding edits. The model's changed flag, set in propertyChanged and
 * cleared after save or a confirmed cancel, decides whether that prompt appears.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter.sit;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public final class SinsurCalPayerParamBasePlugin extends SWCDataBaseEdit {

    private static final String  BAR_SAVE                  = "barsave";
    private static final String  BAR_EDIT                  = "baredit";
    private static final String  BAR_CANCEL                = "barcancel";
    private static final String  OPKEY_CANCEL              = "cancel";
    /**
     * Callback id shared by checkDataChange, which opens the prompt, and confirmCallBack, which
     * matches the answer to it.
     */
    private static final String  CONFIRM_CANCEL            = "confirm_cancel";

    private static final Log     LOGGER                    = LogFactory.getLog(SinsurCalPayerParamBasePlugin.class);

    /**
     * 初始化参数
     **/
    @Override
    public void beforeBindData(EventObject evt) {
        // The value is loaded before binding so the form shows the stored setting, and VIEW status
        // makes only the edit button visible.
        super.beforeBindData(evt);
        // 初始化人力云参数
        initParam();
        // 视图只读
        changeViewStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
        case "save":
        	// 保存时传递参数节点的id
        	operate.getOption().setVariableValue("id", (String)this.getView().getFormShowParameter().getCustomParam("id"));
            break;
        default:
            break;
        }
    }

    /**
     * 操作后事件，处理业务逻辑
     * 
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Failed operations return here, so view status and the changed flag stay as they were.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        switch (operateKey) {
        case "save":
            // 当单据保存后，将视图设置成「只读」
            getModel().setDataChanged(false);
            changeViewStatus(OperationStatus.VIEW);
            break;
        case OPKEY_CANCEL:
            // checkDataChange shows the discard prompt and returns true when the model is dirty;
            // in that case the reset happens later in confirmCallBack. Only a clean form is
            // refreshed here.
            if (!checkDataChange()) {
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

    /**
     * 属性发生变更事件
     * 
     * @param e 属性变更事件对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Only this field marks the model dirty here, which is what later makes cancel prompt.
        if ("welfarepayerdependon".equals(e.getProperty().getName())) {
        	getModel().setDataChanged(true);
        }
    }

    /**
     * 确认操作后的回调。
     * 
     * @param e - 会话框点击回调事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);

        if (CONFIRM_CANCEL.equals(e.getCallBackId())) {
            // Only Yes, relabelled "exit directly", discards; the Cancel button, relabelled
            // "return to edit", leaves the form in edit mode with its changes.
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                // 重置人力云参数
                initParam();
                changeViewStatus(OperationStatus.VIEW);
                getView().updateView();
                // Cleared last, so the form ends clean even if reloading the value marked the
                // model dirty.
                getModel().setDataChanged(false);
             }
        }
    }

    /**
     * 点击了取消后检查数据是否有发生过变更
     */
    private boolean checkDataChange() {
        boolean isChange = getView().getModel().getDataChanged();
        if (isChange) {
            Map<Integer, String> btnNameMaps = new HashMap<Integer, String>();
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("返回编辑", "SinsurCalPayerParamBasePlugin_0",
                    "swc-hsbs-formplugin", new Object[0]));
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("直接退出", "SinsurCalPayerParamBasePlugin_1",
                    "swc-hsbs-formplugin", new Object[0]));
            String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                "SinsurCalPayerParamBasePlugin_2", "swc-hsbs-formplugin", new Object[0]);
            // The regex matches the literal characters backslash-r-backslash-n, so a localized
            // text that holds the escape as plain text still gets a real line break.
            msg = msg.replaceAll("\\\\r\\\\n", "\r\n");
            ConfirmCallBackListener confirmCallBacks =
                new ConfirmCallBackListener(CONFIRM_CANCEL, this);
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(msg, getView().getModel().getChangeDesc(), options,
                ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
        }
        // Returns the flag as read before the prompt opens; the user's answer reaches
        // confirmCallBack later.
        return isChange;
    }

    /**
     * 修改视图状态
     * 
     * @param status 操作状态
     */
    private void changeViewStatus(OperationStatus status) {
        getView().setStatus(status);
        // For example, VIEW gives true, which hides save and cancel and shows edit; EDIT gives
        // false, which does the reverse.
        Boolean isVisible = OperationStatus.VIEW.equals(status);
        getView().setVisible(!isVisible, BAR_SAVE, BAR_CANCEL);
        getView().setVisible(isVisible, BAR_EDIT);
    }

	/**
	 * 初始化人力云参数
	 */
	private void initParam() {
		// 获取节点主键
		FormShowParameter showParameter = getView().getFormShowParameter();
		String nodeId = (String) showParameter.getCustomParam("id");
        // Long.parseLong throws NumberFormatException if "id" is missing or not numeric, so the
        // form must be opened with a numeric id.
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(Long.parseLong(nodeId));
        // When no parameter map comes back, the field keeps whatever value it already had.
        if (paramMap != null) {
            LOGGER.info("初始化结果缓存", paramMap);
            // 页面赋值
            IDataModel model = getModel();
            String welfarePayerDependon = (String) paramMap.get("welfarepayerdependon");
            model.setValue("welfarepayerdependon", welfarePayerDependon);            
        }
	}
}
