/*
 * Lets a user start a bulk transfer of stored calculation-table data for the transfer schemes
 * chosen in the list. When the "donothing_ok" operation succeeds and the user holds the scheme's
 * "donothing_transinit" permission, addTransTask reads the time type, date range and method from
 * the form, and gathers the payroll tasks that qualify. For each scheme it builds one parent task,
 * one child task per payroll task whose calculation persons match the scheme's trigger and data
 * filter, and, for "deleteandtrans", extra "clear" children. All of these are saved in one batch,
 * executions are started, and the dialog closes.
 */
package kd.swc.hsbs.formplugin.web.basedata.caltabletransch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.swc.hsbp.business.cal.helper.PayrollTaskHelper;
import kd.swc.hsbp.business.coderule.CodeRuleHelper;
import kd.swc.hsbp.business.proration.HandleProrationHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.trans.TransCaltableCommonHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 算表转存存量数据管理
 */
public final class CalTableTranInitPlugin extends AbstractFormPlugin {

    /**
     * Only "donothing_ok" is handled. The permission item checked is the scheme entity's
     * "donothing_transinit", not the operation that just ran. If no permission item is configured
     * the method returns silently. A missing permission shows an error, and a true result from
     * checkCancelDataRight also stops here, all before any task is built.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "donothing_ok":
                String entityName = EntityMetadataCache.getDataEntityType("hsbs_caltabletransch")
                        .getDisplayName().getLocaleValue();
                String permissionOfDataEntityOperate = SWCPermissionServiceHelper.getPermissionOfDataEntityOperate(
                        "hsbs_caltabletransch", "donothing_transinit");
                if (SWCStringUtils.isEmpty(permissionOfDataEntityOperate)) {
                    return;
                }
                String permItemName = PayrollTaskHelper.getPermItemName(permissionOfDataEntityOperate);
                boolean hasPerm = SWCPermissionServiceHelper.hasPerm(RequestContext.get().getCurrUserId(), "hsbs_caltabletransch", permissionOfDataEntityOperate);
                if (!hasPerm) {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“{0}”的“{1}”权限，请联系管理员。", "CalTableTranInitPlugin_2", "swc-hsbs-formplugin", new Object[] { entityName, permItemName }));
                    return;
                }
                if (SWCPermissionServiceHelper.checkCancelDataRight(this.getView(), false)) {
                    return;
                }
                if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                    addTransTask();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds and saves the transfer tasks. The scheme ids come from the "schIds" custom parameter,
     * the same key CalTableTranSchList fills when it opens this form, and the query below loads
     * only those scheme rows.
     */
    private void addTransTask() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String type = dataEntity.getString("type");
        Date startdate = dataEntity.getDate("startdate");
        Date enddate = dataEntity.getDate("enddate");
        String method = dataEntity.getString("method");
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        List<Long> schIds = (List<Long>) formShowParameter.getCustomParam("schIds");
        SWCDataServiceHelper schHelper = new SWCDataServiceHelper("hsbs_caltabletransch");
        DynamicObjectCollection schs = schHelper.queryOriginalCollection("id,number,trastrigger,datafilter,sourcevid", new QFilter[]{new QFilter("id", "in", schIds)});

        SWCDataServiceHelper taskhelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // Payroll tasks whose taskstatus is "1" or "2" never get transfer tasks; every other task
        // with a calpersoncount of zero or more is a candidate.
        QFilter qFilter = new QFilter("taskstatus", "not in", Arrays.asList("1", "2"));
        qFilter.and("calpersoncount", ">=", 0);
        // Only the "choosetime" type narrows by date. The start is moved to 00:00:00 and the end
        // to 23:59:59, so a task must lie wholly inside the chosen days. Any other type takes
        // candidate tasks from every period.
        if (SWCStringUtils.equals(type, "choosetime")) {
            startdate = HandleProrationHelper.replaceDateTime(startdate, "00:00:00");
            enddate = HandleProrationHelper.replaceDateTime(enddate, "23:59:59");
            qFilter.and("startdate", ">=", startdate);
            qFilter.and("enddate", "<=", enddate);
        }
        DynamicObjectCollection caltasks = taskhelper.queryOriginalCollection("id", qFilter.toArray());
        List<Long> calTaskIds = caltasks.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hsas_caltabletranstask");
        // Reserves enough ids for the worst case: one parent per scheme plus one child per
        // candidate task per scheme. For example, 2 schemes and 5 tasks give 2 × (5 + 1) = 12 ids.
        // Ids that are not needed stay unused; "clear" children draw their own batch.
        long[] ids = ORM.create().genLongIds(dataEntityType, schIds.size() * (caltasks.size() + 1));
        long currUserId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> tranTaskList = new ArrayList<>(10);
        int idIndex = 0;
        for (DynamicObject sch : schs) {
            // The parent id is taken before its children so each child can point to it through
            // "parentid".
            long parentId = ids[idIndex++];
            Long schId = sch.getLong("id");
            DynamicObject parentTask = (DynamicObject) dataEntityType.createInstance();
            parentTask.set("caltabletransch", schId);
            parentTask.set("caltabletranschv", sch.getLong("sourcevid"));
            parentTask.set("triggeraction", "init");
            // Parents start with transtatus "1" and isparent true, while children start with "0".
            // The number is requested only after the other fields are set.
            parentTask.set("transtatus", "1");
            parentTask.set("method", method);
            parentTask.set("id", parentId);
            parentTask.set("isparent", true);
            parentTask.set("creator", currUserId);
            parentTask.set("createtime", now);
            parentTask.set("modifier", currUserId);
            parentTask.set("modifytime", now);
            parentTask.set("starttime", now);
            parentTask.set("transnum", 0);
            parentTask.set("deletenum", 0);
            String number = CodeRuleHelper.getNumber(parentTask, null);
            parentTask.set("number", number);

            // Only payroll tasks with at least one matching calculation person get a child for
            // this scheme.
            Set<Long> fitCaltaskIds = getFitConditionTaskIds(sch, calTaskIds);
            for (Long caltaskId : fitCaltaskIds) {
                DynamicObject tranTask = (DynamicObject) dataEntityType.createInstance();
                tranTask.set("id", ids[idIndex++]);
                tranTask.set("caltabletransch", schId);
                tranTask.set("caltabletranschv", sch.getLong("sourcevid"));
                tranTask.set("triggeraction", "init");
                tranTask.set("transtatus", "0");
                tranTask.set("method", method);
                tranTask.set("parentid", parentId);
                tranTask.set("caltask", caltaskId);
                tranTask.set("creator", currUserId);
                tranTask.set("createtime", now);
                tranTask.set("starttime", now);
                tranTask.set("modifier", currUserId);
                tranTask.set("modifytime", now);
                tranTask.set("transnum", 0);
                tranTask.set("deletenum", 0);
                tranTaskList.add(tranTask);
            }

            // 清空数据再转存不是按周期过滤出来，而是根据变化表中是否有数据判断
            if (SWCStringUtils.equals(method, "deleteandtrans")) {
                addClearDataTranTask(sch, fitCaltaskIds, dataEntityType, schId, parentId, currUserId, now, tranTaskList);
            }

            // The parent is added only when this scheme has children of its own.
            if (tranTaskList.stream().anyMatch(task -> task.getLong("parentid") == parentId)) {
                tranTaskList.add(parentTask);
            }
        }
        if (tranTaskList.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("没有需转存的数据。", "CalTableTranInitPlugin_0", "swc-hsbs-formplugin", new Object[0]));
            return;
        }
        SWCDataServiceHelper transHelper = new SWCDataServiceHelper("hsas_caltabletranstask");
        transHelper.save(tranTaskList.toArray(new DynamicObject[0]));
        // Starts at most four executions, one per task when there are fewer. For example, 2 tasks
        // give 2 calls, and 10 tasks give 4.
        int executeTimes = tranTaskList.size() > 3 ? 4 : tranTaskList.size();
        for (int i = 0; i < executeTimes; i++) {
            TransCaltableCommonHelper.startExcute();
        }

        // The success message goes to the parent list, because this dialog is closed right after
        // telling the parent view to refresh its state.
        this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("操作成功。", "CalTableTranInitPlugin_1", "swc-hsbs-formplugin", new Object[0]));
        this.getView().sendFormAction(this.getView().getParentView());
        this.getView().close();
    }

    /**
     * Adds "clear" children for payroll tasks that already have rows in the scheme's change data
     * but did not qualify this time. The queried entity is named by the scheme's own number, and
     * rows with caltaskid 0 are skipped. Task ids that also appear in fitCaltaskIds are removed,
     * so no task gets both a transfer child and a clear child. For example, change data holding
     * {7, 8, 9} with fit set {8} yields clear tasks for 7 and 9. The new tasks share the given
     * parent id and are appended to the caller's list.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addClearDataTranTask(DynamicObject sch, Set<Long> fitCaltaskIds, MainEntityType dataEntityType, Long schId, long parentId, long currUserId, Date now, List<DynamicObject> tranTaskList) {
        SWCDataServiceHelper tranTableHelper = new SWCDataServiceHelper(sch.getString("number"));
        QFilter shcqfilter = new QFilter("caltaskid", "!=", 0L);
        Set<Long> hasDataCaltaskIds = new HashSet<>(16);
        try (DataSet dataSet = tranTableHelper.queryDataSet("HSBS_TRANSCHANGE", "caltaskid", shcqfilter.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                hasDataCaltaskIds.add(row.getLong("caltaskid"));
            }
        }
        hasDataCaltaskIds.removeAll(fitCaltaskIds);
        if (!hasDataCaltaskIds.isEmpty()) {
            long[] ids = ORM.create().genLongIds(dataEntityType, hasDataCaltaskIds.size());
            int i = 0;
            for (Long hasDataCaltaskId : hasDataCaltaskIds) {
                DynamicObject tranTask = (DynamicObject) dataEntityType.createInstance();
                tranTask.set("id", ids[i++]);
                tranTask.set("caltabletransch", schId);
                tranTask.set("caltabletranschv", sch.getLong("sourcevid"));
                tranTask.set("triggeraction", "init");
                tranTask.set("transtatus", "0");
                tranTask.set("method", "clear");
                tranTask.set("parentid", parentId);
                tranTask.set("caltask", hasDataCaltaskId);
                tranTask.set("creator", currUserId);
                tranTask.set("createtime", now);
                tranTask.set("starttime", now);
                tranTask.set("modifier", currUserId);
                tranTask.set("modifytime", now);
                tranTask.set("transnum", 0);
                tranTask.set("deletenum", 0);
                tranTaskList.add(tranTask);
            }
        }
    }

    /**
     * Returns the distinct ids of those calTaskIds tasks that have at least one calculation person
     * whose calstatus is among the statuses derived from the scheme's trigger. When the scheme has
     * a data filter, that filter's JSON is also turned into a condition on the calculation person
     * entity and ANDed in; if the conversion yields null, the filter is ignored.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Set<Long> getFitConditionTaskIds(DynamicObject sch, List<Long> calTaskIds) {
        SWCDataServiceHelper calpersonHelper = new SWCDataServiceHelper("hsas_calperson");
        QFilter calPersonFilter = new QFilter("caltask", "in", calTaskIds);
        String trastrigger = sch.getString("trastrigger");
        calPersonFilter.and("calstatus", "in", TransCaltableCommonHelper.getStatusByTrastrigger(trastrigger));
        String datafilter = sch.getString("datafilter");
        if (SWCStringUtils.isNotEmpty(datafilter)) {
            MainEntityType calpersonEntityType = EntityMetadataCache.getDataEntityType("hsas_calperson");
            QFilter conditionFilter = PermCommonUtil.getQFilterFromFilterGridJsonStr(calpersonEntityType, datafilter);
            if (conditionFilter != null) {
                calPersonFilter.and(conditionFilter);
            }
        }

        Set<Long> fitCaltaskIds = new HashSet<>(16);
        try (DataSet dataSet = calpersonHelper.queryDataSet("HSBS_GETFITRULETASK", "caltask.id", calPersonFilter.toArray())) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                fitCaltaskIds.add(row.getLong("caltask.id"));
            }
        }
        return fitCaltaskIds;
    }
}
