/*
 * Runs both bank-card delete operations in two passes, using a "donothing_delete" variable in the
 * operation options as a confirmed flag. The first pass asks for confirmation and cancels; a pass
 * whose options already hold the flag proceeds. After a successful delete it may prompt to update
 * pay settings for the affected employees, and it always refreshes the list.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @Description: 银行卡档案列表插件
 */
public final class PerBankCardSalaryListPlugin extends BankCardOpUpdateSettingPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        switch (operateKey) {
            // For the row-button delete, the focused row replaces the whole selection, so only the
            // clicked row is deleted even if other rows are checked.
            case "donothing_delete":
                RefObject<String> afterConfirm = new RefObject<>();
                // 获取焦点行
                ListSelectedRow listFocusRow = formOperate.getListFocusRow();
                ListSelectedRowCollection listSelectedData = formOperate.getListSelectedData();
                listSelectedData.clear();
                // 将焦点行存入选择的行
                listSelectedData.add(listFocusRow);
                // 用修改后的选中行集合，重置选中行，相当于用选中行的值，覆盖焦点行
                formOperate.setListSelectedData(listSelectedData);
                // With no "donothing_delete" variable in the options, a confirmation for the row
                // count (1 here) is requested and this run is cancelled. The flag is set either
                // way.
                if (!formOperate.getOption().tryGetVariableValue("donothing_delete", afterConfirm)) {
                    deleteSecondConfirm(listSelectedData.size(), "donothing_delete");
                    args.setCancel(true);
                }
                formOperate.getOption().setVariableValue("donothing_delete", "true");
                break;
            // The list-level delete keeps the user's selection, and the confirmation count is its
            // size. It uses the same "donothing_delete" flag as the row-button delete.
            case "donothing_listdelete":
                // 删除操作参数
                RefObject<String> afterConfirm1 = new RefObject<>();
                // 获取选择的行
                ListSelectedRowCollection listSelectedData1 = formOperate.getListSelectedData();
                formOperate.setListSelectedData(listSelectedData1);
                if (!formOperate.getOption().tryGetVariableValue("donothing_delete", afterConfirm1)) {
                    deleteSecondConfirm(listSelectedData1.size(), "donothing_listdelete");
                    args.setCancel(true);
                }
                formOperate.getOption().setVariableValue("donothing_delete", "true");
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case "donothing_delete":
            case "donothing_listdelete":
                // 执行删除后的回调函数
                if (args.getOperationResult().isSuccess()) {
                    // "updatepaysetting" defaults to "false". Only an option value that parses as
                    // true, together with a successful result, opens the pay-setting confirmation.
                    String isUpdateString = formOperate.getOption().getVariableValue("updatepaysetting", "false");
                    // 更新发薪项
                    if (Boolean.parseBoolean(isUpdateString)) {
                        // 获取删除成功的银行卡信息对应的员工列表，提示更新发薪信息
                        this.openUpdatePaySettingConfirmForm(
                            this.getDeleteEmployeeList(args.getOperationResult().getSuccessPkIds()));
                    }
                }
                // The refresh runs whether or not the delete succeeded.
                this.getView().invokeOperation("refresh");
                break;
        }
    }

    /**
     * 获取删除银行卡信息所对应的员工idList（用于删除后发薪批量处理）
     *
     * @param perBankCardIds
     */
    private List<Long> getDeleteEmployeeList(List<Object> perBankCardIds) {
        // Queries employee.id for each deleted card id. One value is collected per returned row,
        // with no de-duplication, so an employee with several deleted cards appears more than
        // once.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_perbankcard");
        QFilter idFilter = new QFilter("id", "in", perBankCardIds);
        DynamicObjectCollection collection = helper.queryOriginalCollection("employee.id", new QFilter[] {idFilter});
        return collection.stream().map(data -> data.getLong("employee.id")).collect(Collectors.toList());
    }
}
