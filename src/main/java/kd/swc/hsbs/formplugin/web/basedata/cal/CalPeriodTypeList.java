/*
 * Drives the calculation period type list: it checks submit, audit, disable and the maintenance
 * operation, and opens the period maintenance form for a record. Submit, audit and disable can run
 * in two passes. The first pass validates or asks the user to confirm, then cancels. A callback
 * then runs the same operation again with an option built by createOperateOption, which
 * beforeDoOperation lets through without checks. The page cache entry "entryway" records whether
 * the maintenance form was reached through the operation or through the number link.
 */
package kd.swc.hsbs.formplugin.web.basedata.cal;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.util.HRBaseDataConfigUtil;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCShowFormServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.calperiod.CalShowFormServiceHelper;

/**
 * @Description: 期间类型列表插件
 */
public final class CalPeriodTypeList extends SWCDataBaseList {

    private static final Log logger = LogFactory.getLog(CalPeriodTypeList.class);

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        switch (operateKey) {
            // 提交、审核判断分录不为空
            case "submit":
            case "audit":
                // An operation run again from a callback carries the "operation" variable set by
                // createOperateOption. The user has already agreed to go on, so the checks are
                // skipped; otherwise the same prompt would come up again.
                boolean operation = operate.getOption().tryGetVariableValue("operation", new RefObject<>());
                if (operation) {
                    return;
                }
                validateEntryNums(args, operateKey);
                break;
            case "donothing_maintenance":
                // Maintenance stops here if the record was deleted or disabled. afterDoOperation
                // opens the maintenance form only when this operation succeeds.
                validateEnable(args);
                break;
            case "disable":
                boolean afterConfirm = operate.getOption().tryGetVariableValue("operation", new RefObject<>());
                if (afterConfirm) {
                    return;
                }
                // The first pass always cancels and asks. The number in the message is the count
                // of selected rows, so selecting 3 rows shows 3. Only a Yes in confirmCallBack,
                // under callback id "disable", runs the operation again.
                args.setCancel(true);
                ListSelectedRowCollection selectedData = args.getListSelectedData();
                getView().showConfirm(String.format(Locale.ROOT, ResManager.loadKDString("禁用选中的%s行记录，将导致被禁用的期间类型下的所有期间将不可再用（已经被引用的不受影响），是否继续？",
                        "CalPeriodList_3", "swc-hsbs-formplugin", new Object[0])
                        , selectedData.size()), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("disable", this));
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("donothing_maintenance".equals(operateKey)) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (operationResult != null && operationResult.isSuccess()) {
                // Only the first successful key is used, so one maintenance form opens.
                List<Object> successPkIds = operationResult.getSuccessPkIds();
                Object pkid = successPkIds.get(0);
                PageCache pageCache = new PageCache(getView().getPageId());
                pageCache.put("entryway", "operation");
                // The page id joins the list page id, the entity name and the key. For example,
                // list page P and key 100 give P_hsbs_calperiodtype_100, so the same record opened
                // from the same list always gets the same page id.
                String pageId = getView().getPageId() + '_' + "hsbs_calperiodtype" + '_' + pkid;
                BaseShowParameter calPeriodForm = CalShowFormServiceHelper.getCalPeriodForm(pkid, pageId);
                // The organisation is read from this list's page cache entry "createOrg", which
                // nothing in this class writes.
                calPeriodForm.setCustomParam("useorgId", pageCache.get("createOrg"));
                getView().showForm(calPeriodForm);
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        PageCache pageCache = new PageCache(getView().getPageId());
        String fieldName = args.getFieldName();
        // 期间类型
        switch (fieldName) {
            // 列表中期间类型点击超链接，未开启审核时直接跳转期间维护
            case "number":
                // When the entity needs audit, the click is left to the default handling and only
                // the entry way is recorded. Otherwise the default handling is cancelled and the
                // period maintenance form opens at once for the focused row.
                boolean needAudit = isNeedAudit();
                logger.info("CalPeriodTypeList billListHyperLinkClick: fieldName={}, isNeedAudit={}", fieldName, needAudit);
                if (!needAudit) {
                    args.setCancel(true);
                    BillList list = (BillList) args.getHyperLinkClickEvent().getSource();
                    Object pkid = list.getFocusRowPkId();
                    pageCache.put("entryway", "operation");
                    logger.info("CalPeriodTypeList: set ENTER_WAY=operation, pkid={}, pageId={}", pkid, getView().getPageId());
                    String pageId = getView().getPageId() + '_' + "hsbs_calperiodtype" + '_' + pkid;
                    BaseShowParameter calPeriodForm = CalShowFormServiceHelper.getCalPeriodForm(pkid, pageId);
                    calPeriodForm.setCustomParam("useorgId", pageCache.get("createOrg"));
                    // Unlike afterDoOperation, this path also passes the entry way as a form
                    // parameter, not only through the page cache.
                    calPeriodForm.setCustomParam("entryway", "operation");
                    getView().showForm(calPeriodForm);
                } else {
                    pageCache.put("entryway", "number");
                    logger.info("CalPeriodTypeList: set ENTER_WAY=number, pageId={}", getView().getPageId());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        // 根据回调标识获得目标业务值,用它来处理业务
        switch (event.getCallBackId()) {
            case "disable":
                // Any other button leaves the operation cancelled from the first pass.
                if (MessageBoxResult.Yes.equals(event.getResult())) {
                    getView().invokeOperation("disable", createOperateOption());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            case "submit":
            case "audit":
                // The confirmation form from validateEntryNums was opened with the operation key
                // as its action id. Any Boolean return is taken as consent, and the operation runs
                // again with the skip flag so the empty-entry check does not fire a second time.
                // Any other return leaves the operation cancelled.
                Object auditData = event.getReturnData();
                if (auditData instanceof Boolean) {
                    getView().invokeOperation(actionId, createOperateOption());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        // In lookup mode the list is used to pick records, so the "operation" control is hidden.
        if (listShowParameter.isLookUp()) {
            getView().setVisible(Boolean.FALSE, "operation");
        }
    }

    /**
     * 封装一个含指定变量值的OperateOption
     *
     * @return OperateOption
     */
    private OperateOption createOperateOption() {
        // Carries the "operation" variable that beforeDoOperation looks for to skip its first-pass
        // checks; the "true" value itself is never read in this class.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("operation", "true");
        return operateOption;
    }

    /**
     * 提交、审核判断分录不为空
     *
     * @param args
     */
    private void validateEntryNums(BeforeDoOperationEventArgs args, String operateKey) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        SWCDataServiceHelper calPeriodTypeHelper = new SWCDataServiceHelper("hsbs_calperiodtype");
        List<String> errorList = new ArrayList<>(listSelectedData.size());
        // Each selected row is loaded by its own query. Rows no longer in the database are passed
        // over without a message. Only rows with zero entries in "entryentity" add a message,
        // which names the row number.
        listSelectedData.forEach(listSelectedRow -> {
            DynamicObject calPeriodType = calPeriodTypeHelper.queryOne((Long) listSelectedRow.getPrimaryKeyValue());
            if (calPeriodType != null) {
                int count = calPeriodType.getDynamicObjectCollection("entryentity").size();
                if (count == 0) {
                    errorList.add(String.format(Locale.ROOT, ResManager.loadKDString("%s: 期间分录内容为空。", "CalPeriodList_4",
                            "swc-hsbs-formplugin", new Object[0]), listSelectedRow.getNumber()));
                }
            }
        });
        // 若存在期间分录为空的记录，reject掉本次操作
        if (!errorList.isEmpty()) {
            // 取消单据事件
            args.setCancel(true);
            // Any key other than submit is labelled as audit; only submit and audit reach this
            // method.
            String operationName = "";
            if (SWCStringUtils.equals(operateKey, "submit")) {
                operationName = ResManager.loadKDString("提交", "CalPeriodList_5", "swc-hsbs-formplugin", new Object[0]);
            } else {
                operationName = ResManager.loadKDString("审核", "CalPeriodList_6", "swc-hsbs-formplugin", new Object[0]);
            }
            // The callback id is the operation key, which closedCallBack uses to decide which
            // operation to run again.
            FormShowParameter operationResultParameter = SWCShowFormServiceHelper.getOperationConfirmParameter(new CloseCallBack(this, operateKey), operationName, ResManager.loadKDString("存在期间分录内容为空的单据，是否继续？", "CalPeriodList_0",
                    "swc-hsbs-formplugin", new Object[0]), errorList, true);
            getView().showForm(operationResultParameter);
        }
    }

    /**
     * 维护前校验数据存在且未禁用，否则进行提示
     *
     * @param args
     */
    private void validateEnable(BeforeDoOperationEventArgs args) {
        // The check covers only the first selected row.
        ListSelectedRow listSelectedRow = args.getListSelectedData().get(0);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_calperiodtype");
        // Only the enable field is loaded. The value "0" means disabled and cancels maintenance;
        // any other value lets it go on.
        QFilter idQFilter = new QFilter("id", "=", (Long) listSelectedRow.getPrimaryKeyValue());
        DynamicObject calPeriodType = helper.queryOne("enable", new QFilter[]{idQFilter});
        if (calPeriodType == null) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("数据已不存在。", "CalPeriodList_1", "swc-hsbs-formplugin", new Object[0]));
        } else if (SWCStringUtils.equals("0", calPeriodType.getString("enable"))) {
            args.setCancel(true);
            getView().showTipNotification(ResManager.loadKDString("数据已为禁用状态，无法维护。", "CalPeriodList_2", "swc-hsbs-formplugin", new Object[0]));
        }
    }

    /**
     * 判断是否开启审核
     * @return
     */
    private boolean isNeedAudit() {
        String entityId = "hsbs_calperiodtype";
        // The audit setting is read on every call, each time a number link is clicked.
        return HRBaseDataConfigUtil.getAudit(entityId);
    }

}
