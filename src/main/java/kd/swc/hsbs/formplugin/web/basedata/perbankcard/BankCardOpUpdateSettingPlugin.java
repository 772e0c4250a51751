/*
 * Handles the bank-card list's follow-up steps after card records are added, changed or deleted,
 * and offers to refresh the employee's salary pay settings. Add and change forms are opened
 * modally with callbacks. When they close, closedCallBack opens a pay-setting confirmation form
 * for the returned employee. Closing that form runs updatePaySetting, which checks permission,
 * calls the salary-file service and reports per-file results. Deletion goes through a confirm
 * dialog whose answer re-invokes the delete operation with option variables. Self-service cards
 * (bill form "hsbs_perbankcard_self") skip the confirmation form and get only OK/Cancel on delete.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sdk.swc.hsas.business.helper.HSASSalaryFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

import org.apache.commons.collections4.MapUtils;

public class BankCardOpUpdateSettingPlugin extends SWCDataBaseList {

    /**
     * Callback id for the add and view forms, handled in closedCallBack.
     */
    protected static final String CONFIRMADDFORM = "confirmaddform";

    /**
     * Callback id for the history change form; closedCallBack treats it the same way as the add
     * callback.
     */
    protected static final String CONFIRMCHANGEFORM = "confirmchangeform";

    /**
     * Doubles as a delete callback id and as an operate-option variable set to "true" when
     * confirmCallBack re-invokes the delete.
     */
    protected static final String DONOTHING_DELETE = "donothing_delete";

    /**
     * Operate-option variable set only when the user picks the Yes button, "delete and update pay
     * settings".
     */
    protected static final String UPDATEPAYSETTING = "updatepaysetting";

    /**
     * Dispatches on the id of the child form that closed. The add and change forms return a map
     * holding "employee". The confirmation form returns "employeeIdList" and "ismanuallymodify",
     * which feed updatePaySetting.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        switch (actionId) {
            case CONFIRMADDFORM:
                Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if (returnData != null) {
                    openUpdatePaySettingConfirmForm(Collections.singletonList((Long) returnData.get("employee")));
                }
                // Refresh runs even when returnData is null, so the list is reloaded however the
                // child form was closed.
                getView().invokeOperation("refresh");
                break;
            case CONFIRMCHANGEFORM:
                returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if (returnData != null) {
                    openUpdatePaySettingConfirmForm(Collections.singletonList((Long) returnData.get("employee")));
                }
                getView().invokeOperation("refresh");
                break;
            case "hsas_paysettingconfirm":
                returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
                if (returnData != null) {
                    // The two casts assume the confirmation form returns a List<Long> and a
                    // Boolean under these keys.
                    updatePaySetting((List<Long>)returnData.get("employeeIdList"), (Boolean)returnData.get("ismanuallymodify"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the answer to the dialog from deleteSecondConfirm, whose callback id is the
     * operation name. This override acts only on Yes and No; any other result invokes nothing
     * here.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (StringUtils.equals(DONOTHING_DELETE, callBackId) ||
            StringUtils.equals("donothing_listdelete", callBackId)) {
            // No (labelled "OK" on PC) re-runs the same delete operation with only
            // donothing_delete set, so pay settings are not touched.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.No) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(DONOTHING_DELETE, "true");
                getView().invokeOperation(callBackId, operateOption);
            }
            // Yes also sets updatepaysetting, asking the delete operation to update pay settings
            // as well.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue(DONOTHING_DELETE, "true");
                operateOption.setVariableValue(UPDATEPAYSETTING, "true");
                getView().invokeOperation(callBackId, operateOption);
            }
        }
    }

    /**
     * Opens the card read-only in a modal dialog. It reuses CONFIRMADDFORM, so returned data also
     * leads to the pay-setting confirmation and a refresh.
     */
    protected void openViewPage(String formId, Object perBankCardId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setPkId(perBankCardId);
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The callback makes closedCallBack run when the form closes.
        showParameter.setCloseCallBack(new CloseCallBack(this, CONFIRMADDFORM));
        getView().showForm(showParameter);
    }

    /**
     * Opens a blank modal card form for one employee and passes on the rights and update flags
     * that the list itself was opened with.
     */
    protected void openNewPage(String formId, Object employeeId) {
        FormShowParameter perBankCardListShowParameter = this.getView().getFormShowParameter();
        // These flags come from the list's own show parameter; a missing isHasRight becomes false
        // below, while isUpdate is passed on as-is, possibly null.
        Boolean isHasRight = (Boolean) perBankCardListShowParameter.getCustomParam("isHasRight");
        Boolean isUpdate = (Boolean) perBankCardListShowParameter.getCustomParam("isUpdate");
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setHasRight(isHasRight == null ? false : isHasRight);
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("employee", employeeId);
        showParameter.setCustomParam("isUpdate", isUpdate);
        showParameter.setCloseCallBack(new CloseCallBack(this, CONFIRMADDFORM));
        getView().showForm(showParameter);
    }

    /**
     * Opens the history change page for a card. Its attachments are taken from a pending record
     * with datastatus "-3" for the same boid when one exists, otherwise from pkId itself.
     */
    protected void openHisChangePage(Long pkId, String formId) {
        FormShowParameter perBankCardListShowParameter = this.getView().getFormShowParameter();
        Boolean isHasRight = (Boolean) perBankCardListShowParameter.getCustomParam("isHasRight");
        Boolean isUpdate = (Boolean) perBankCardListShowParameter.getCustomParam("isUpdate");

        FormShowParameter showChangeParameter = new BaseShowParameter();
        showChangeParameter.setFormId(formId);
        showChangeParameter.setCloseCallBack(new CloseCallBack(this, CONFIRMCHANGEFORM));
        showChangeParameter.getOpenStyle().setShowType(ShowType.Modal);
        showChangeParameter.setHasRight(isHasRight == null ? false : isHasRight);
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("isChange", true);
        customParams.put("isUpdate", isUpdate);
        customParams.put("pkId", pkId);
        // The same id is sent as both pkId and boid.
        customParams.put("boid", pkId);
        customParams.put("hisPage", HisPageEnum.CHANGE_PAGE.getPage());
        showChangeParameter.setCustomParams(customParams);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hsbs_perbankcard");
        // The lookup gets the id of a record that shares the boid, used below to choose where
        // attachments are read from.
        DynamicObject tempDy = getNonLineTimeTempByBoid(serviceHelper, pkId);

        putAttachmentsIntoCustomParam("hsbs_perbankcard",
                HRObjectUtils.isEmpty(tempDy) ? pkId : tempDy.getLong("id"), showChangeParameter);
        getView().showForm(showChangeParameter);
    }

    /**
     * Loads one record matching both boid and datastatus "-3"; callers test the result with
     * HRObjectUtils.isEmpty, so no match is expected.
     */
    private static DynamicObject getNonLineTimeTempByBoid(HRBaseServiceHelper serviceHelper, Long boId) {
        QFilter boidFilter = new QFilter("boid", "=", boId);
        QFilter dataStatusQfiter = new QFilter("datastatus", "=", String.valueOf("-3"));
        return serviceHelper.loadOne("id,datastatus,modifytime,modifier,iscurrentversion", boidFilter.and(dataStatusQfiter));
    }

    /**
     * Copies a record's attachments into the show parameter under "attachments".
     */
    private void putAttachmentsIntoCustomParam(String formId, Object pkId, FormShowParameter formShowParameter) {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachmentsByExport(formId, pkId);
        // On an empty list the key is not set at all, so the opened form finds no "attachments"
        // parameter.
        if (attachments.size() > 0) {
            formShowParameter.setCustomParam("attachments", attachments);
        }
    }

    /**
     * Shows the delete confirmation for the selected row count, e.g. 3 selected rows fill %s with
     * 3. opName becomes the callback id checked in confirmCallBack.
     */
    protected void deleteSecondConfirm(int selectedRowsSize, String opName) {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(opName, this);
        //删除选中的%s条记录后，将无法恢复，确定要删除记录？
        String confirmTip = String.format(Locale.ROOT,
            ResManager.loadKDString("删除选中的%s条记录后，将无法恢复，确定要删除记录？", "BankCardOpUpdateSettingPlugin_4", "swc-hsbs-formplugin", new Object[0]), selectedRowsSize);
        Map<Integer, String> btnNameMaps = new HashMap<>(4);

        // The button set depends on whether the list is showing self-service cards or PC cards.
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        if ("hsbs_perbankcard_self".equals(billFormId)) { //如果是自助端，确定、取消
            // 确定
            btnNameMaps
                .put(MessageBoxResult.OK.getValue(), ResManager.loadKDString("确定", "BankCardOpUpdateSettingPlugin_1", "swc-hsbs-formplugin", new Object[0]));
            // 取消
            btnNameMaps
                .put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "BankCardOpUpdateSettingPlugin_2", "swc-hsbs-formplugin", new Object[0]));
            // Self-service offers only OK and Cancel, so the pay-setting update choice never
            // appears there.
            getView().showConfirm(confirmTip, "", MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
        } else { //如果是pc端，删除并更新发放设置、确定、取消
            //删除并更新发放设置
            btnNameMaps.put(MessageBoxResult.Yes.getValue(),
                ResManager.loadKDString("删除并更新发放设置", "BankCardOpUpdateSettingPlugin_0", "swc-hsbs-formplugin", new Object[0]));
            // 确定
            btnNameMaps.put(MessageBoxResult.No.getValue(),
                ResManager.loadKDString("确定", "BankCardOpUpdateSettingPlugin_1", "swc-hsbs-formplugin", new Object[0]));
            //取消
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
                ResManager.loadKDString("取消", "BankCardOpUpdateSettingPlugin_2", "swc-hsbs-formplugin", new Object[0]));
            // Yes maps to "delete and update pay settings" and No maps to "OK", matching the two
            // branches in confirmCallBack.
            getView().showConfirm(confirmTip, "", MessageBoxOptions.YesNoCancel, ConfirmTypes.Default, confirmCallBacks, btnNameMaps);
        }
    }

    /**
     * Runs the pay-setting update for the given employees. It then sorts the service's per-file
     * results into a success notice, an error notice or a result form.
     */
    protected void updatePaySetting(List<Long> employeeIdList, Boolean isManuallyModify) {
        // 2=R55S=NFOZB
        boolean permFlag = SWCPermissionServiceHelper.hasPerm(getCheckRightAppId("/UHMBBGZQ65X"), "hsbs_perbankcard",
                "2=R55S=NFOZB");

        String operateName = ResManager.loadKDString("更新发放设置", "BankCardOpUpdateSettingPlugin_6", "swc-hsbs-formplugin");
        // Without permission the user sees an error and the service is not called.
        if (!permFlag) {
            String tips = SWCPermissionServiceHelper.getNoPermTips(ResManager
                    .loadKDString("银行卡", "BankCardOpUpdateSettingPlugin_5", "swc-hsbs-formplugin"),
                operateName);
            this.getView().showErrorNotification(tips);
            return;
        }

        Map<String, Object> param = new HashMap<>(16);
        param.put("employeeIdList", employeeIdList);
        // The service is also asked to check permission itself; isManuallyModify is passed on
        // unchanged and may be null.
        param.put("isVerifyPerm", Boolean.TRUE);
        // 是否手工修改银行卡
        param.put("isHandUpdateBankCard", isManuallyModify);
        Map<String, Object> map = HSASSalaryFileServiceHelper.updatePaySetting(param);

        // A missing "data" or "resultList" is reported with a raw message and the method stops.
        Map<String, Object> data = (Map<String, Object>) map.get("data");
        if (data == null) {
            this.getView().showErrorNotification("data is null");
            return;
        }
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) data.get("resultList");
        if (resultList == null) {
            this.getView().showErrorNotification("resultList is null");
            return;
        }
        List<String> failList = new ArrayList<>(10);
        int totalNum = resultList.size();
        int successCount = 0;
        int failCount = 0;
        String errorMsg = ResManager.loadKDString("档案编码{0}:{1}", "BankCardOpUpdateSettingPlugin_10", "swc-hsbs-formplugin");
        // Results that fail without a salaryFileNumber are counted in neither total and add no
        // line to failList.
        for (Map<String, Object> result : resultList) {
            Boolean updateSuccess = MapUtils.getBoolean(result, "updateSuccess", Boolean.FALSE);
            if (updateSuccess) {
                successCount++;
            } else {
                // Example: three results, one success, one with errorLevel "Warning" and one error
                // give successCount 2 and failCount 1, with two lines in failList.
                String salaryFileNumber = MapUtils.getString(result, "salaryFileNumber");
                if (salaryFileNumber != null) {
                    String errorLevel = MapUtils.getString(result, "errorLevel");
                    // 警告级别计为成功，但仍列出提示
                    if ("Warning".equals(errorLevel)) {
                        successCount++;
                    } else {
                        failCount++;
                    }
                    // Warnings and failures both add a line, formatted from the file number and
                    // errorMsg, which defaults to empty.
                    failList.add(MessageFormat.format(errorMsg, salaryFileNumber, MapUtils.getString(result, "errorMsg", "")));
                }
            }
        }
        // This is reached only when every result failed without a file number, that is, no related
        // salary file was found.
        if (successCount == 0 && failCount == 0 && totalNum > 0) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("权限内计薪人员无关联薪资档案，无需更新发放设置。", "BankCardOpUpdateSettingPlugin_7", "swc-hsbs-formplugin"));
            return;
        }
        // An empty resultList also lands here (0 == 0) and shows success. All-warning results skip
        // this branch because failList is not empty.
        if (successCount == totalNum && failList.isEmpty()) {
            this.getView().showSuccessNotification(ResManager.loadKDString("更新发放设置成功。", "BankCardOpUpdateSettingPlugin_9", "swc-hsbs-formplugin"));
            return;
        }
        String format = ResManager.loadKDString("权限内计薪人员关联薪资档案共{0}条，{1}条成功，{2}条失败。",
            "BankCardOpUpdateSettingPlugin_8", "swc-hsbs-formplugin");
        // With the example above the title reads 3 total, 2 succeeded, 1 failed, and the result
        // form lists the two messages.
        String title = MessageFormat.format(format, totalNum, successCount, failCount);
        FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(operateName, title, failList);
        this.getView().showForm(parameters);
    }

    /**
     * Checks the same permission as updatePaySetting before showing anything. Self-service users
     * without permission therefore still see the error before the early return.
     */
    protected void openUpdatePaySettingConfirmForm(List<Long> employeeIdList) {
        // 2=R55S=NFOZB
        boolean permFlag = SWCPermissionServiceHelper.hasPerm(getCheckRightAppId("/UHMBBGZQ65X"), "hsbs_perbankcard",
                "2=R55S=NFOZB");
        if (!permFlag) {
            String tips = SWCPermissionServiceHelper.getNoPermTips(ResManager
                    .loadKDString("银行卡", "BankCardOpUpdateSettingPlugin_5", "swc-hsbs-formplugin"),
                    ResManager.loadKDString("更新发放设置", "BankCardOpUpdateSettingPlugin_6", "swc-hsbs-formplugin"));
            this.getView().showErrorNotification(tips);
            return;
        }
        // 自助端不弹出更新发放设置确认窗口
        String billFormId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
        if ("hsbs_perbankcard_self".equals(billFormId)) {
            return;
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        //弹出确认窗口
        showParameter.setFormId("hsas_paysettingconfirm");
        CloseCallBack closeCallBack = new CloseCallBack(this, "hsas_paysettingconfirm");
        showParameter.setCloseCallBack(closeCallBack);
        // The confirmation form receives the employees and a flag marking the bank-card caller.
        // Closing it comes back through closedCallBack under its own form id.
        showParameter.setCustomParam("isFromBankCard", Boolean.TRUE);
        showParameter.setCustomParam("employeeIdList", employeeIdList);
        this.getView().showForm(showParameter);
    }


    /**
     * 获取当前选择中行数据
     *
     * @return 当前选中行的主键，无焦点行时为null
     */
    protected Long getSelectedPK() {
        // The view is cast to IListView, so this only works when the plugin is attached to a list.
        IListView listView = (IListView) getView();
        // A focus row must exist; the current selected row's key is then cast to Long.
        if (listView.getFocusRowPkId() != null) {
            ListSelectedRow row = listView.getCurrentSelectedRowInfo();
            return (Long) row.getPrimaryKeyValue();
        }
        return null;
    }
}
