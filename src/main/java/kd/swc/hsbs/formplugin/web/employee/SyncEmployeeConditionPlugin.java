/*
 * Form plugin for a dialog in which the user sets an employee sync range (a business date range
 * and employee numbers or names) and sends it back to the parent page. Both buttons first count
 * matching rows through SyncEmployeeHelper and stop with a tip when the count is zero. The sync
 * button caches the count in the form's custom params, asks for confirmation, and returns
 * "syncdata" data only when confirmCallBack receives a Yes result; the query button returns
 * "query" data straight away. Every return builds its map with getReturnData and then closes the
 * dialog. Lookups on enterprise and labor relation type are narrowed by the current user's data
 * permission rule.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;
import kd.swc.hsbs.business.employee.SyncEmployeeHelper;

/**
 * 同步查询条件表单插件
 */
public final class SyncEmployeeConditionPlugin extends SWCBaseFormPlugin implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(SyncEmployeeConditionPlugin.class);


    /**
     * Callback id that links the sync confirmation box to confirmCallBack.
     */
    private static final String KEY_SYNC_ALLPERSON = "syncallperson";
    /**
     * 员工列表显示
     */
    private static final String KEY_EMPNUMBERORNAME = "empnumberorname";

    /**
     * 姓名、工号*-->员工列表
     */
    private static final String KEY_EMPNUMBERORNAME_TAG = "empnumberorname_tag";

    /**
     * 同步企业
     */
    private static final String KEY_ENTERPRISE = "enterprise";

    /**
     * 雇佣关系
     */
    private static final String KEY_LABORRELTYPE = "laborreltype";

    private static final String KEY_QFILTER = "QFilter_";

    @Override
    public void registerListener(EventObject eventObject) {
        ((BasedataEdit) this.getControl(KEY_ENTERPRISE)).addBeforeF7SelectListener(this);
        ((BasedataEdit) this.getControl(KEY_LABORRELTYPE)).addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent arg) {
        // The property name decides which lookup is narrowed; lookups on other fields open without
        // a permission filter.
        String fieldKey = arg.getProperty().getName();
        // Both lookups use the same entity and permission item; only the property name passed to
        // the helper differs.
        String permEntity = "hsas_employee";
        String permItemId = "47150e89000000ac";
        long userId = RequestContext.get().getCurrUserId();
        QFilter entFilter;
        QFilter typeFilter;

        switch (fieldKey) {
            case KEY_ENTERPRISE: // 企业
                // The helper returns the user's data rule for the given property; a null result
                // leaves the lookup's filter unchanged.
                entFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(
                        userId, this.getCheckRightAppId("/UHMBBGZQ65X"),
                        permEntity, "enterprise", permItemId);
                if (entFilter != null) {
                    ListShowParameter param = (ListShowParameter) arg.getFormShowParameter();
                    // The permission filter is set on the list filter parameter of the form being
                    // opened, so only permitted rows are offered.
                    param.getListFilterParameter().setFilter(entFilter);
                }
                break;
            case KEY_LABORRELTYPE: // 雇佣关系
                typeFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(
                        userId, this.getCheckRightAppId("/UHMBBGZQ65X"),
                        permEntity, "laborreltype", permItemId);
                if (typeFilter != null) {
                    ListShowParameter param = (ListShowParameter) arg.getFormShowParameter();
                    param.getListFilterParameter().setFilter(typeFilter);
                }
                break;
            default:
                break;
        }

    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {

        String fieldKey = args.getProperty().getName();
        // Only the first change in the set is read.
        ChangeData changeData = args.getChangeSet()[0];
        Object newValue = changeData.getNewValue();

        switch (fieldKey) {
            case KEY_EMPNUMBERORNAME:
                // Line breaks pasted into the field become spaces, so the value is stored as one
                // space-separated line.
                newValue = String.valueOf(newValue == null ? "" : newValue).replace('\n', ' ');
                this.getModel().setValue(KEY_EMPNUMBERORNAME, newValue);
                // Refreshes the control so the user sees the converted text.
                this.getView().updateView(KEY_EMPNUMBERORNAME);
                break;
            case KEY_EMPNUMBERORNAME_TAG:
                newValue = String.valueOf(newValue == null ? "" : newValue).replace('\n', ' ');
                this.getModel().setValue(KEY_EMPNUMBERORNAME_TAG, newValue);
                this.getView().updateView(KEY_EMPNUMBERORNAME_TAG);
                break;
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {

        // Reads the parent page's show parameter; if its data right was cancelled, the user is
        // told to reopen and no button logic runs.
        FormShowParameter parentParams = this.getView().getParentView().getFormShowParameter();
        if (parentParams.isCancelDataRight()) {
            // 父页面数据权限已取消，提示
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。",
                    "SyncPersonConditionPlugin_1", "swc-hsas-formplugin", new Object[0]), MessageBoxOptions.OK);
            return;
        }

        String operKey = args.getOperateKey();
        switch (operKey) {
            case "donothing_syncdata": // 同步按钮
                // 先校验是否能同步出数据，如果查询不出数据，不执行后面逻辑
                int dataCount = this.queryTotalRows();
                if (0 == dataCount) {
                    return;
                }
                // 将要同步条数缓存下来
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                // The count is kept in custom params because the confirmation answer arrives later
                // in confirmCallBack; cacheFormShowParameter keeps the change for that later call
                // so getReturnData can include it.
                customParams.put("dataCount", dataCount);
                this.getView().cacheFormShowParameter();
                // 二次确认框
                ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_SYNC_ALLPERSON);
                MessageBoxOptions options = MessageBoxOptions.OKCancel;
                // Example: with 120 matching rows the message shows the count 120 before the user
                // confirms.
                String msg = ResManager.loadKDString("将同步所有数据（{0}条），确定同步？",
                        "SyncPersonConditionPlugin_2", "swc-hsas-formplugin", new Object[]{dataCount});
                this.getView().showConfirm(msg, options, confirmCallBacks);

                break;
            case "donothing_query": // 确定按钮
                // 先校验是否能查询出数据，如果查询不出数据，不执行后面逻辑

                int dataCount2 = this.queryTotalRows();
                if (0 == dataCount2) {
                    return;
                }
                // For a query the returned dataCount is the value cached by an earlier sync click,
                // or 0 if sync was never clicked.
                this.returnDataToParent("query");
                break;
            default:
                break;
        }

    }

    private int queryTotalRows() {
        // The count uses filters built from the same map a sync would return, so it covers the
        // same employees and dates; the "syncdata" type is used whichever button was pressed.
        Map<String, Object> returnDataMap = this.getReturnData("syncdata");
        List<QFilter> qfilters = SyncEmployeeHelper.getReturnDataQFilters(returnDataMap);

        int totalRows = SyncEmployeeHelper.queryTotalRows(qfilters);
        if (0 == totalRows) {
            String msg = ResManager.loadKDString("未查询出数据，请重新确定需同步的人员数据范围。", "DealPersonHrF7List_0", "swc-hsas-formplugin", new Object[0]);
            this.getView().showTipNotification(msg);
        }
        return totalRows;

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();

        // Any other callback id or a result other than Yes does nothing, and the dialog stays
        // open.
        if (KEY_SYNC_ALLPERSON.equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
            this.returnDataToParent("syncdata");
        }
    }

    /**
     * 返回数据给父页面，操作包括：1.取数据；2.返回数据给父页面；3.关闭当前页面
     *
     * @param type 操作类型（syncdata-同步数据，query-只作查询）
     */
    private void returnDataToParent(String type) {
        Map<String, Object> returnData = this.getReturnData(type);
        // Data is handed to the parent before the dialog closes.
        this.getView().returnDataToParent(returnData);
        this.getView().close();
    }

    private Map<String, Object> getReturnData(String type) {
        // Keys: type, dataCount, and when set, empNumberOrNameList, bsed and bsled.
        Map<String, Object> returnData = new HashMap<String, Object>(16);
        returnData.put("type", type);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        returnData.put("dataCount", customParams.getOrDefault("dataCount", 0));
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date startdate = (Date) dataEntity.get("daterange_bsed");
        Date enddate = (Date) dataEntity.get("daterange_bsled");
        // The list is parsed from the tag field, not from the display field.
        String empNumberOrName = dataEntity.getString(KEY_EMPNUMBERORNAME_TAG);
        List<String> empNumberOrNameList = this.getEmpNumberOrNameList(empNumberOrName);
        // The key is added only for non-empty text; text that is nothing but spaces still adds an
        // empty list.
        if (SWCStringUtils.isNotEmpty(empNumberOrName)) {
            returnData.put("empNumberOrNameList", empNumberOrNameList);
        }
        // Unset dates leave their keys out instead of storing null.
        if (startdate != null) {
            returnData.put("bsed", startdate);
        }
        if (enddate != null) {
            returnData.put("bsled", enddate);
        }
        return returnData;
    }

    /**
     * 获取工号姓名列表
     */
    private List<String> getEmpNumberOrNameList(String empNumberOrName) {
        // Returns null for empty input; getReturnData never stores that null because it checks the
        // same text first.
        if (SWCStringUtils.isEmpty(empNumberOrName)) {
            return null;
        }
        List<String> nameList = new ArrayList<String>(10);
        // Example: "A01  B02\nC03" splits on spaces into "A01", "", "B02\nC03"; the empty part is
        // skipped and the newline split gives A01, B02, C03.
        String[] numberArr = empNumberOrName.split(" ");
        String[] numberArr2;
        for (String number : numberArr) {
            if (SWCStringUtils.isEmpty(number)) {
                continue;
            }
            // Splitting on newlines as well catches any line breaks that were not turned into
            // spaces when the field changed.
            numberArr2 = number.split("\n");
            for (String number2 : numberArr2) {
                if (SWCStringUtils.isEmpty(number2)) {
                    continue;
                }
                nameList.add(number2);
            }

        }
        return nameList;
    }

}
