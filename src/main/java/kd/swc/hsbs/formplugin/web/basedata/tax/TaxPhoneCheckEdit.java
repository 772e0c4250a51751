/*
 * Popup that receives a phone number from its opener as custom param "username", shows it, and
 * immediately requests a verification code through TaxCloudConnectHelper. A successful send swaps
 * the get-code button for a 59-second countdown, and the countdown's end swaps them back so
 * another code can be requested. On btnok the typed code is passed back to the parent under
 * "verifycode" and the popup closes, with no check of the code here.
 */
package kd.swc.hsbs.formplugin.web.basedata.tax;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CountDown;
import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 手机验证码验证弹窗插件
 */
public final class TaxPhoneCheckEdit extends AbstractFormPlugin {

    private static final String KEY_PHONE = "phone";
    private static final String KEY_VERIFYCODE = "verifycode";
    private static final String KEY_COUNTDOWN = "countdown";
    private static final String KEY_COUNTDOWN_FLEX = "countdownflex";
    private static final String KEY_CODEGET = "codeget";
    private static final String KEY_CONFIRM = "btnok";
    private static final String PARAM_USERNAME = "username";
    private static final int COUNTDOWN_SECONDS = 59;

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);

        // Without this registration click would not be called for the get-code and confirm
        // buttons.
        this.addClickListeners(new String[] {KEY_CODEGET, KEY_CONFIRM});
        // 倒计时监听
        this.addCountDownListener();
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);

        // 获取手机号并回显
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // If the opener passes no username the phone field stays empty and the send request
        // carries an empty username.
        String username = (String)showParameter.getCustomParam(PARAM_USERNAME);
        this.getModel().getDataEntity().set(KEY_PHONE, username);
        this.getView().updateView(KEY_PHONE);

        // 初始状态：隐藏倒计时控件
        this.getView().setVisible(false, new String[] {KEY_COUNTDOWN_FLEX});

        // 自动发送验证码
        this.sendVerifyCode();
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        Control source = (Control)event.getSource();
        String key = source.getKey();

        if (KEY_CODEGET.equals(key)) {
            // 点击获取验证码
            this.sendVerifyCode();
        } else if (KEY_CONFIRM.equals(key)) {
            // 点击确定
            this.confirmAndClose();
        }
    }

    /**
     * 发送手机验证码
     */
    private void sendVerifyCode() {
        // Reads the phone from the model field filled in afterBindData, so resends use the same
        // number.
        String phone = getModel().getDataEntity().getString("phone");

        JSONObject response = TaxCloudConnectHelper.sendVerifyCode(this.getView(), phone);
        // Null covers both a missing address, where getBaseUrl may already have shown its own
        // message, and a failed call.
        if (response == null) {
            this.getView().showErrorNotification(
                ResManager.loadKDString("获取验证码失败，请联系管理员。", "TaxPhoneCheckEdit_0",
                    "swc-hsbs-formplugin", new Object[0]));
            return;
        }

        // A non-zero code shows the server's info text, which is null when the reply has none.
        if (!TaxCloudConnectHelper.isSuccess(response)) {
            this.getView().showErrorNotification(TaxCloudConnectHelper.getInfo(response));
            return;
        }

        // 发送成功，倒计时显示，获取验证码按钮隐藏
        this.startCountDown();
        // The button is hidden only after a successful send, so a failed attempt leaves it
        // clickable for a retry.
        this.getView().setVisible(false, new String[] {KEY_CODEGET});
        this.getView().setVisible(true, new String[] {KEY_COUNTDOWN_FLEX});
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        CountDown countDown = this.getControl(KEY_COUNTDOWN);
        // Every successful send resets the duration to 59 and pushes it to the client, restarting
        // the countdown.
        countDown.setDuration(COUNTDOWN_SECONDS);
        this.getView().updateView(KEY_COUNTDOWN);
    }

    /**
     * 添加倒计时结束监听
     */
    private void addCountDownListener() {
        CountDown countDown = this.getControl(KEY_COUNTDOWN);
        // Attached during registerListener so the end event is handled however many times a code
        // is sent.
        countDown.addCountDownListener(new CountDownListener() {
            @Override
            public void onCountDownEnd(CountDownEvent evt) {
                // 倒计时结束，恢复显示获取验证码按钮
                TaxPhoneCheckEdit.this.getView().setVisible(true, new String[] {KEY_CODEGET});
                TaxPhoneCheckEdit.this.getView().setVisible(false, new String[] {KEY_COUNTDOWN_FLEX});
            }
        });
    }

    /**
     * 确认并关闭弹窗
     */
    private void confirmAndClose() {
        // Null or blank codes are returned as they are.
        String verifyCode = this.getModel().getDataEntity().getString(KEY_VERIFYCODE);

        // 传回数据给调用方
        Map<String, Object> returnData = new HashMap<>(2);
        returnData.put(KEY_VERIFYCODE, verifyCode);
        // Data is set before close so the parent can read it when the popup closes.
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }
}
