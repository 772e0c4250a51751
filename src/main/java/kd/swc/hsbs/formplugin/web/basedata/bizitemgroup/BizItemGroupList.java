/*
 * List plugin for pay item groups that hooks operations, limits shown rows by permitted
 * organisations, and finishes audits through BizItemGroupServiceHelper. An audit takes two passes.
 * The first request is cancelled and a confirm box opens. On Yes, a page cache flag keyed by page
 * id is set and audit is invoked again, and the second pass clears the flag and proceeds. The
 * import operation is handled by SWCImportData instead of the standard operation. setFilter and
 * the period type F7 both narrow data to the organisations returned by SWCPermissionServiceHelper,
 * unless the user holds all-organisation permission.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitemgroup;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.BizItemGroupServiceHelper;
import kd.swc.hsbs.formplugin.web.importUtils.SWCImportData;

/**
 * Desc 薪酬项目组列表插件
 */
public final class BizItemGroupList extends SWCDataBaseList {

    /**
     * Callback id shared by showConfirm and confirmCallBack; both must use the same value or the
     * answer is ignored.
     */
    private static final String AUDIT_CAL_BACK = "auditCalBack";
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if (SWCStringUtils.equals("submit", operateKey)) {
            source.getOption().setVariableValue("submit", Boolean.TRUE.toString());
        } else if (SWCStringUtils.equals("importdata", operateKey)) {
            // The import runs through SWCImportData, and the platform operation is then cancelled
            // so that it does not run as well.
            SWCImportData importData = new SWCImportData(this.getView(), source);
            importData.invokeOperation();

            args.setCancel(true);
        } else if (SWCStringUtils.equals("audit",operateKey)){
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            // The flag is scoped by page id, so a confirmation on one page does not let an audit
            // through on another.
            Boolean doAudit = pageCache.get(getView().getPageId() + "_doListAudit", Boolean.class);
            if (doAudit != null && doAudit) {
                // The flag is reset before the audit goes ahead, so the next audit asks for
                // confirmation again.
                pageCache.put(getView().getPageId() + "_doListAudit", Boolean.FALSE);
            } else {
                // The first request is stopped and the user is warned that period type and import
                // and view style settings become locked once the audit succeeds.
                args.setCancel(true);
                this.getView().showConfirm(
                        ResManager.loadKDString("审核成功后将不可修改“期间类型”和“导入及查看样式设置”，是否继续？",
                                "BizItemGroupList_1",
                                "swc-hsbs-formplugin"),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener(AUDIT_CAL_BACK));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        if (SWCStringUtils.equals(callBackId, AUDIT_CAL_BACK)) {
            this.auditResultCalBack(result);
        }
    }

    private void auditResultCalBack(MessageBoxResult result) {
        // Only a Yes result sets the flag and re-invokes the audit; any other answer leaves the
        // audit cancelled.
        if (MessageBoxResult.Yes.equals(result)) {
            SWCPageCache pageCache = new SWCPageCache(this.getView());
            pageCache.put(getView().getPageId() + "_doListAudit", Boolean.TRUE);
            this.getView().invokeOperation("audit");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        if (SWCStringUtils.equals("audit", key)) {
            // Only the primary keys of records whose audit succeeded are passed on; a null or
            // empty list skips the update.
            List<Object> sucPkIds = args.getOperationResult().getSuccessPkIds();

            if (sucPkIds != null && sucPkIds.size() > 0) {
                updateAuditStatus(sucPkIds);
            }
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        List<QFilter> filters = args.getQfilters();
        // Only the period type name filter field gets an extra filter; other fields keep the
        // default filters.
        switch (fieldName) {
            case "calperiodtype.name":
                filters.add(calPeriodTypeFilter());
                break;
            default:
                break;
        }
    }

    private QFilter calPeriodTypeFilter() {
        // 权限过滤
        String entityName = ((IListView) this.getView()).getBillFormId();
        // Permission is checked against the entity the list is showing.
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs(getCheckRightAppId("/UHLXNRR9KPZ"),
                entityName, "47150e89000000ac");
        if (hasPermOrgResult.hasAllOrgPerm()){
           // A condition that always holds, so the F7 list is not narrowed for users with
           // all-organisation permission.
           return new QFilter("1","=",1);
        }
        List<Long> allOrgList = hasPermOrgResult.getHasPermOrgs();
        return SWCPermissionServiceHelper.getBaseDataFilter("hsbs_calperiodtype", allOrgList, true);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Lookup mode skips permission filtering entirely.
        if (listShowParameter.isLookUp()) {
            return;
        }
        // 权限过滤
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs(this.getCheckRightAppId("/UHLXNRR9KPZ"), "hsbs_bizitemgroup", "47150e89000000ac");

        // No filter is added when every organisation is permitted; otherwise rows are limited to
        // base data visible to the permitted organisations.
        if (hasPermOrgResult.hasAllOrgPerm()){
            return;
        }
        List<Long> allOrgList = hasPermOrgResult.getHasPermOrgs();
        QFilter orgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitemgroup", allOrgList, true);
        event.getQFilters().add(orgFilter);
    }

    private void updateAuditStatus(List<Object> sucPkIds) {
        List<Long> updateIds = new ArrayList<>(sucPkIds.size());
        // Each key is cast to Long, so a key of another type throws ClassCastException before any
        // update runs.
        for (Object pkId : sucPkIds) {
            updateIds.add((Long) pkId);
        }
        BizItemGroupServiceHelper helper = new BizItemGroupServiceHelper();
        helper.updateSuccessAuditDatas(updateIds);
    }
}
