/*
 * Restricts a bank card list to the signed-in user's own employee record and sends edits through a
 * change page instead. setFilter and openBankCardChangeList both call getCurrEmployeeId. That
 * method caches the employee id in the page cache, so the user-to-employee lookup normally runs
 * once per page. Clicking the card number, or running the modify operation, cancels the default
 * action and calls the parent's openHisChangePage for the selected row. The change-log operation
 * opens a separate change-record list. After a delete confirmation, the same operation runs again
 * with a flag in its options.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.employee.EmployeeHelper;

/**
 * @class PerBankCardSelfListPlugin
 * 我的银行卡列表插件
 */
public class PerBankCardSelfListPlugin extends BankCardOpUpdateSettingPlugin {

    /**
     * Operation key handled in beforeDoOperation: the operation itself is cancelled and the
     * change-record list is opened in its place.
     */
    private static final String OP_VIEWCHANGELOG = "donothing_viewchangelog";

    @Override
    public void preOpenForm(PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        // 修改标题
        event.getFormShowParameter().setCaption(ResManager.loadKDString("我的银行卡",
            "PerBankCardSelfListPlugin_0", "swc-hsbs-formplugin", new Object[0]));
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // 根据当前人员过滤，并排除已删除数据
        Long employeeId = getCurrEmployeeId();
        // Two filters apply together: rows whose employee is the current employee, and rows whose
        // isdelete is not "1".
        event.getQFilters().add(new QFilter("employee.id", "=", employeeId));
        event.getQFilters().add(new QFilter("isdelete", "!=", "1"));
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String colKey = args.getFieldName();
        if ("bankcardnum".equals(colKey)) {
            // Cancelling stops the default open of the record, so the change page is the only form
            // that opens for a card-number click.
            args.setCancel(true);
            String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
            openHisChangePage(this.getSelectedPK(), billFormId);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String opKey = ((FormOperate)args.getSource()).getOperateKey();

        switch (opKey) {
            case OP_VIEWCHANGELOG:
                args.setCancel(true);
                openBankCardChangeList();
                break;
            case "modify":
                // The standard modify is cancelled so that edits go through the same change page
                // as the card-number link, using this list's bill form id.
                args.setCancel(true);
                String billFormId = ((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId();
                openHisChangePage(this.getSelectedPK(), billFormId);
                break;
            default:
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        if("donothing_show".equals(opKey)) {
            // Shown only after the donothing_show operation; other operations pass through with
            // just the parent's handling.
            this.getView().showSuccessNotification(ResManager.loadKDString("银行卡已提交审批，可在变更记录中查看审批进度。",
                "PerBankCardSelfEdit_0", "swc-hsbs-formplugin", new Object[0]));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (StringUtils.equals("donothing_delete", callBackId)
            || StringUtils.equals("donothing_listdelete", callBackId)) {
            // Only an OK answer runs the operation again; any other answer leaves it undone.
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.OK) {
                OperateOption operateOption = OperateOption.create();
                // The repeated operation, whether the single delete or the list delete, carries
                // donothing_delete set to "true" in its options.
                operateOption.setVariableValue("donothing_delete", "true");
                this.getView().invokeOperation(callBackId, operateOption);
            }
        }

    }

    /**
     * 查看银行卡变更记录
     */
    private void openBankCardChangeList() {
        ListShowParameter showParam = new ListShowParameter();
        // Opens in a new main tab as a standard bos_list over hsas_perbceditbill_self bills.
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置要打开的单据表单标识
        showParam.setBillFormId("hsas_perbceditbill_self");
        // 设置要打开的单据列表标识
        showParam.setFormId("bos_list");
        Long employeeId = getCurrEmployeeId();
        // The change list gets the same employee filter as this list, so it shows only the current
        // employee's change records.
        showParam.getListFilterParameter().getQFilters().add(new QFilter("employee.id", "=", employeeId));
        this.getView().showForm(showParam);
    }

    /**
     * 获取当前人员
     **/
    private Long getCurrEmployeeId() {
        //通过缓存获取，避免不必要的查询
        String cacheKey = "currEmployeeId";
        // A hit returns the decimal string stored below and skips both the request-context lookup
        // and the EmployeeHelper query.
        String cached = getView().getPageCache().get(cacheKey);
        if (cached != null) {
            return Long.parseLong(cached);
        }

        // 获取当前用户ID
        Long userId = RequestContext.get().getCurrUserId();

        //获取当前人员Id
        Long employeeId = EmployeeHelper.getEmployeeIdByUserId(userId);

        //缓存人员
        if (employeeId != null) {
            getView().getPageCache().put(cacheKey, String.valueOf(employeeId));
        }

        // A non-null value returned on a miss is the one just cached, so later calls on this page
        // return the same id.
        return employeeId;
    }

}
