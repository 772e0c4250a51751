/*
 * Drives the update-policy-data flow for the wage lists. The update operation opens
 * hsbs_updatepolicydata as a modal and passes it the selected rows' ids and the list's bill form
 * id. When that dialog closes, closedCallBack takes its data entity from subPageInfo, builds a
 * SyncPolicyWageDataVo, calls PolicyDataSyncHelper.syncWageData, reports the result and refreshes
 * the list. Opening and closing are linked only by CALL_BACK_ID_DONOTHING_UPDATE_POLICY, so both
 * sides must use that same id.
 */
package kd.swc.hsbs.formplugin.web.policy.wage;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.policy.PolicyDataSyncHelper;
import kd.swc.hsbs.common.constants.PolicyDataConstants;
import kd.swc.hsbs.common.vo.SyncPolicyWageDataResult;
import kd.swc.hsbs.common.vo.SyncPolicyWageDataVo;

/**
 * 政策数据(工资类)基础列表插件
 */
public abstract class AbstractWageList extends SWCDataBaseList implements PolicyDataConstants {

    private static final String DONOTHING_UPDATE_POLICY = "donothing_update_policy";
    private static final String CALL_BACK_ID_DONOTHING_UPDATE_POLICY = "call_back_id_donothing_update_policy";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // The dialog is opened during beforeDoOperation, and the operation itself is not
            // cancelled here.
            case DONOTHING_UPDATE_POLICY:
                this.showUpdateDataForm();
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        switch (event.getActionId()) {
            case CALL_BACK_ID_DONOTHING_UPDATE_POLICY: {
                Object returnData = event.getReturnData();
                // A null or non-map return, such as a dialog closed without confirming, skips the
                // sync entirely.
                if (returnData instanceof Map) {
                    Map<String, Object> returnMap = (Map<String, Object>) returnData;
                    Object obj = returnMap.get("subPageInfo");
                    if (obj instanceof DynamicObject) {
                        DynamicObject subPageDy = (DynamicObject) obj;
                        this.doSyncWageData(subPageDy);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void doSyncWageData(DynamicObject subPageDy) {
        List<Long> specifiedDivIds = this.extractAdminDivisionIds(subPageDy);
        // Without at least one valid division id no sync is attempted, and the user is asked to
        // choose one.
        if (specifiedDivIds.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请选择行政区划。", "AbstractPolicyDataList_3", "swc-hsbs-formplugin"));
            return;
        }
        Date date = subPageDy.getDate("policyyear");
        SyncPolicyWageDataVo vo = new SyncPolicyWageDataVo();
        vo.setCoverHandwork(subPageDy.getBoolean("iscoverhandwork"));
        vo.setSpecifiedDivIds(specifiedDivIds);
        vo.setSyncStrategy(subPageDy.getString("syncstrategy"));
        // policyyear is optional. A null date passes through as null; any other date is reduced
        // through SWCDateTimeUtils.getYearDate.
        vo.setPolicyYear(date == null ? null : SWCDateTimeUtils.getYearDate(date));
        ListShowParameter lsp = (ListShowParameter) getView().getFormShowParameter();
        String parentPage = lsp.getBillFormId();
        // The sync range follows the bill form this list shows: "2" for hsbs_minwagestd and "1"
        // for hsbs_avgsocialwage. Any other form leaves the range unset.
        if ("hsbs_minwagestd".equals(parentPage)) {
            vo.setSyncRange("2");
        } else if ("hsbs_avgsocialwage".equals(parentPage)) {
            vo.setSyncRange("1");
        }

        SyncPolicyWageDataResult result = PolicyDataSyncHelper.syncWageData(vo);
        if (result.getDetailMsg() == null || result.getDetailMsg().isEmpty()) {
            getView().showSuccessNotification(ResManager.loadKDString("更新成功。", "AbstractPolicyDataList_0", "swc-hsbs-formplugin"));
        } else {
            // Only the first 100 detail messages are displayed. For example, 250 messages show
            // entries 0 to 99, while the title still reports the full totals from the result.
            List<String> displayMsgList = result.getDetailMsg().size() > 100 ? result.getDetailMsg().subList(0, 100) : result.getDetailMsg();
            // A single tip is used only when exactly one division was processed and it produced
            // exactly one message. Every other combination opens the result form, whose title
            // gives the total, success and fail counts.
            if (result.getTotal() == 1 && displayMsgList.size() == 1) {
                getView().showTipNotification(displayMsgList.get(0));
            } else {
                String opName = ResManager.loadKDString("更新数据", "AbstractPolicyDataList_1", "swc-hsbs-formplugin");
                String title = String.format(Locale.ROOT, ResManager.loadKDString("共更新%1$s个行政区划，%2$s个成功，%3$s个失败。", "AbstractPolicyDataList_2",
                        "swc-hsbs-formplugin"), result.getTotal(), result.getSuccess(), result.getFail());
                FormShowParameter parameters = SWCShowFormServiceHelper.getOperationResultParameter(opName, title, displayMsgList);
                getView().showForm(parameters);
            }
        }
        // The refresh runs whether the sync succeeded or not.
        getView().invokeOperation("refresh");
    }

    private void showUpdateDataForm() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hsbs_updatepolicydata");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setStatus(OperationStatus.ADDNEW);
        parameter.setCloseCallBack(new CloseCallBack(this, CALL_BACK_ID_DONOTHING_UPDATE_POLICY));
        // 向下传最低工资标准或者平均社会工资选中行的id - 因为弹出的窗体上行政区划的默认值取主单据被选中行的值
        BillList billList = this.getView().getControl("billlistap");
        // Primary keys are collected as strings, so the JSON is an array of strings. The dialog
        // parses that JSON back into a List<Long>.
        List<String> selIds = new ArrayList<>(10);
        // If the list control is absent, "[]" is sent and the dialog leaves its division field
        // unfilled.
        if (billList != null) {
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            for (ListSelectedRow selectedRow : selectedRows) {
                selIds.add(String.valueOf(selectedRow.getPrimaryKeyValue()));
            }
        }
        ListShowParameter lsp = (ListShowParameter) getView().getFormShowParameter();
        parameter.setCustomParam("selectWageIdStr", JSON.toJSONString(selIds));
        // The parent form id tells the dialog which entity to query the selected ids against.
        parameter.setCustomParam("custom_param_parent_form_id", lsp.getBillFormId());
        this.getView().showForm(parameter);
    }

    private List<Long> extractAdminDivisionIds(DynamicObject subPageDy) {
        List<Long> ids = new ArrayList<>(10);
        DynamicObjectCollection col = subPageDy.getDynamicObjectCollection("admindivision");
        if (col == null) {
            return ids;
        } else {
            for (DynamicObject row : col) {
                // Each row of the multi-basedata collection holds the division id in
                // fbasedataid_id. Ids of 0 or below are dropped, while duplicates are kept.
                long divId = row.getLong("fbasedataid_id");
                if (divId > 0) {
                    ids.add(divId);
                }
            }
            return ids;
        }
    }
}
