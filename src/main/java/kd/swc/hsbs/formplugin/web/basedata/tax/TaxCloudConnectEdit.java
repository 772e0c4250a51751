/*
 * Handles a single cloud-service registration record whose save always goes through a phone
 * verification round trip. preOpenForm opens the existing record, if there is one, in view mode. A
 * user save is cancelled in beforeDoOperation and replaced by a modal phone check form, whose
 * verification code comes back through closedCallBack. With that code, callCloudApiAndSave either
 * registers the enterprise or validates and updates it via TaxCloudConnectHelper. Only on success
 * does doDirectSave set directSave and reissue save; beforeDoOperation then lets that save
 * through, and afterDoOperation returns the form to view mode.
 */
package kd.swc.hsbs.formplugin.web.basedata.tax;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 云服务注册及连接 - 编辑插件
 * 单据：hsbs_taxcloudconnect
 */
public final class TaxCloudConnectEdit extends SWCDataBaseEdit {

    /** 回调标识：电话校验 */
    private static final String CALLBACK_PHONE_CHECK = "callback_phone_check";

    /** 表单字段名 */
    private static final String KEY_USERNAME  = "username";
    private static final String KEY_SERVICEID = "serviceid";
    private static final String KEY_SERVICEKEY = "servicekey";
    private static final String KEY_SECRETKEY  = "secretkey";

    /**
     * Shared by doDirectSave, beforeDoOperation and afterDoOperation: while it is true, the next
     * save skips the phone check. It is set just before the reissued save and cleared only after
     * that save reports success.
     */
    private boolean directSave = false;
    /**
     * 打开页面前，如果已有数据则设为浏览态并加载已有数据
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        FormShowParameter formShowParameter = event.getFormShowParameter();
        // Only a bill-style opening carries a status and primary key to adjust; any other show
        // parameter opens unchanged.
        if (!(formShowParameter instanceof BillShowParameter)) {
            return;
        }
        BillShowParameter showParameter = (BillShowParameter) formShowParameter;

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_taxcloudconnect");
        // The query has no filter, so whichever record comes back is opened; when none exists, the
        // form opens with the parameters it was given.
        DynamicObject existData = helper.queryOriginalOne("id", new QFilter[]{});
        if (existData != null) {
            // An existing record opens read-only under a fixed caption, so the user has to run
            // modify before editing it.
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setPkId(existData.getLong("id"));
            showParameter.setCaption(ResManager.loadKDString(
                    "云服务注册及连接", "TaxCloudConnectEdit_0",
                    "swc-hsbs-formplugin", new Object[0]));
        }
    }

    /**
     * 拦截 save 操作，前置校验手机号，弹出手机验证窗口，通过后再执行保存。
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        FormOperate formOperate = (FormOperate) event.getSource();
        String operateKey = formOperate.getOperateKey();

        // Only a save started by the user is intercepted; the save reissued by doDirectSave has
        // directSave set and falls through to the platform save.
        if ("save".equals(operateKey) && !this.directSave) {
            // 校验手机号格式
            String username = (String) this.getModel().getValue(KEY_USERNAME);
            // The username must be a mobile number; an invalid one cancels the save with an error
            // and opens no popup.
            if (!isValidPhone(username)) {
                this.getView().showErrorNotification(ResManager.loadKDString(
                        "云通行证账号格式不正确，请输入正确的手机号码。",
                        "TaxCloudConnectEdit_1",
                        "swc-hsbs-formplugin", new Object[0]));
                event.setCancel(true);
                return;
            }
            // 取消系统保存，弹出手机验证窗口
            event.setCancel(true);
            openPhoneCheckForm();
        }
    }

    /**
     * 操作执行后，处理修改/保存的状态流转
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs event) {
        super.afterDoOperation(event);
        String operateKey = event.getOperateKey();

        // Modify switches the form from the view mode set on opening to edit mode.
        if ("modify".equals(operateKey)) {
            // 修改操作 -> 切换到编辑态
            this.getView().setStatus(OperationStatus.EDIT);
        } else if ("save".equals(operateKey) && this.directSave) {
            // 验证通过后的直接保存 -> 成功后切换到浏览态
            if (event.getOperationResult() != null && event.getOperationResult().isSuccess()) {
                this.directSave = false;
                this.getView().setStatus(OperationStatus.VIEW);
            }
        }
    }

    /**
     * 弹窗回调：接收验证码后执行保存（注册或更新）
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Callbacks from other popups are ignored here.
        if (!CALLBACK_PHONE_CHECK.equals(event.getActionId())) {
            return;
        }

        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        // Closing the popup without a verification code means nothing is saved and no cloud API is
        // called.
        if (returnData == null || SWCStringUtils.isEmpty((String) returnData.get("verifycode"))) {
            return;
        }

        String verifyCode = (String) returnData.get("verifycode");
        this.callCloudApiAndSave(verifyCode);
    }

    // ---------- 私有方法 ----------

    /** 打开电话验证窗口 */
    private void openPhoneCheckForm() {
        // The username goes to the modal hsbs_taxphonecheck form as a custom parameter, and the
        // close callback tagged callback_phone_check routes that form's result back to
        // closedCallBack.
        String username = (String) this.getModel().getValue(KEY_USERNAME);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hsbs_taxphonecheck");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("username", username);
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_PHONE_CHECK));

        this.getView().showForm(showParameter);
    }

    /**
     * 根据单据是否已有 serviceid 判断是注册还是更新，并调用相应 API。
     */
    private void callCloudApiAndSave(String verifyCode) {
        String serviceId = (String) this.getModel().getValue(KEY_SERVICEID);

        // An empty serviceid means no connection has been registered yet, so a first registration
        // runs; otherwise the existing connection is updated.
        if (SWCStringUtils.isEmpty(serviceId)) {
            this.handleRegister(verifyCode);
        } else {
            this.handleUpdate(verifyCode);
        }
    }

    /**
     * 首次注册：注册成功后将返回的连接信息回写表单
     */
    private void handleRegister(String verifyCode) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Map<String, String> params = TaxCloudConnectHelper.buildRegisterParams(dataEntity, verifyCode);
        // A null response and an unsuccessful response are reported separately: the first with a
        // generic failure message, the second with the info text from the response. In both cases
        // nothing is saved.
        JSONObject response = TaxCloudConnectHelper.registerEnterprise(this.getView(), params);

        if (response == null) {
            this.getView().showErrorNotification(ResManager.loadKDString(
                    "注册企业云服务失败，请联系管理员。",
                    "TaxCloudConnectEdit_2",
                    "swc-hsbs-formplugin", new Object[0]));
            return;
        }

        if (!TaxCloudConnectHelper.isSuccess(response)) {
            this.getView().showErrorNotification(TaxCloudConnectHelper.getInfo(response));
            return;
        }

        // 注册成功：将连接信息从 data 节点回写到表单字段
        JSONObject data = TaxCloudConnectHelper.getData(response);
        // A successful response without a data node still goes on to save, leaving the three
        // connection fields as they were.
        if (data != null) {
            this.getModel().setValue(KEY_SERVICEID, data.getString("service_id"));
            this.getModel().setValue(KEY_SERVICEKEY, data.getString("service_key"));
            this.getModel().setValue(KEY_SECRETKEY, data.getString("secretKey"));
        }

        this.doDirectSave();
    }

    /**
     * 已有连接：先校验（validate），通过后再更新（update）
     */
    private void handleUpdate(String verifyCode) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String errorMsg = ResManager.loadKDString(
                "更新企业云服务信息失败，请联系管理员。",
                "TaxCloudConnectEdit_3",
                "swc-hsbs-formplugin", new Object[0]);

        // 第一步：更新前校验
        Map<String, String> validateParams = TaxCloudConnectHelper.buildValidateParams(dataEntity, verifyCode);
        // Validation and update receive the same verification code; a failure in either step stops
        // the flow, so the update call runs only after a successful validation and nothing is
        // saved unless both succeed.
        JSONObject validateResponse = TaxCloudConnectHelper.validateUpdate(this.getView(), validateParams);
        if (validateResponse == null) {
            this.getView().showErrorNotification(errorMsg);
            return;
        }
        if (!TaxCloudConnectHelper.isSuccess(validateResponse)) {
            this.getView().showErrorNotification(TaxCloudConnectHelper.getInfo(validateResponse));
            return;
        }

        // 第二步：实际更新
        Map<String, String> updateParams = TaxCloudConnectHelper.buildUpdateParams(dataEntity, verifyCode);
        JSONObject updateResponse = TaxCloudConnectHelper.updateEnterprise(this.getView(), updateParams);
        if (updateResponse == null) {
            this.getView().showErrorNotification(errorMsg);
            return;
        }
        if (!TaxCloudConnectHelper.isSuccess(updateResponse)) {
            this.getView().showErrorNotification(TaxCloudConnectHelper.getInfo(updateResponse));
            return;
        }

        this.doDirectSave();
    }

    /** 验证通过后触发实际保存（绕过 beforeDoOperation 的拦截） */
    private void doDirectSave() {
        // The flag must be set before invokeOperation, because the reissued save runs through
        // beforeDoOperation, which would otherwise cancel it and open the popup again.
        this.directSave = true;
        this.getView().invokeOperation("save");
    }

    /** 校验手机号格式（中国大陆 11 位） */
    private boolean isValidPhone(String phone) {
        if (SWCStringUtils.isEmpty(phone)) {
            return false;
        }
        // Requires exactly 11 digits, starting with 1 and with a second digit from 3 to 9; for
        // example, 12345678901 fails on its second digit. A null or empty value is rejected before
        // matching.
        return phone.matches("^1[3-9]\\d{9}$");
    }
}
