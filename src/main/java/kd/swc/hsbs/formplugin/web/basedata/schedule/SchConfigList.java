/*
 * Shows, on the schedule plan config list, whether each config is referenced, and guards unaudit
 * and disable. Before a page is packaged, beforePackageData gathers the page's ids, and
 * queryBaseDataReference finds each config's use object entity and field key. It then queries
 * every such entity for records that point at these configs and marks those configs "1" in
 * refStatusMap. packageData renders the refstatus column from that map, defaulting to "0". For
 * unaudit or disable on one selected row, SchConfigCheckQuoteData decides whether to cancel; a Yes
 * on the disable_schConfig or unaudit_schConfig confirmation re-runs the operation with
 * isAfterConfirm set, which bypasses that check.
 */
package kd.swc.hsbs.formplugin.web.basedata.schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.basedata.schedule.SchConfigCheckQuoteData;

/**
 * 调度方案配置列表，显示引用状态
 * 
 */
public final class SchConfigList extends SWCDataBaseList {

    /**
     * Maps config id to reference status; queryBaseDataReference fills it and packageData reads
     * it. Only REF_STATUS_REFD is ever stored, so a missing key means not referenced. Keys are the
     * Long ids read from the referencing records, which match the Long row ids looked up later.
     */
    private Map<Object, String> refStatusMap = new NullableConcurrentHashMap<Object, String>(16, true);

    private static final String KEY_REF_STATUS = "refstatus";
    private static final String REF_STATUS_NOREF = "0";
    private static final String REF_STATUS_REFD = "1";

    /**
     * Runs before rows are formatted, so the map is ready when packageData asks for each cell. If
     * any row's type has no "id" property, the method returns without querying, and every row then
     * shows REF_STATUS_NOREF. tryGetValue serves only as an existence test; the RefObject result
     * is discarded.
     */
    public void beforePackageData(BeforePackageDataEvent event) {
        DynamicObjectCollection pageDatas = event.getPageData();
        List<Long> pkIdList = new ArrayList<Long>(pageDatas.size());
        for (DynamicObject pageData : pageDatas) {
            if (!pageData.getDynamicObjectType().getProperties().tryGetValue("id", new RefObject<>())) {
                return;
            }
            pkIdList.add(pageData.getLong("id"));
        }
        queryBaseDataReference(pkIdList);
    }

    @Override
    public void packageData(PackageDataEvent event) {
        super.packageData(event);
        String fieldKey = ((ColumnDesc) event.getSource()).getFieldKey();
        // Only the refstatus column is formatted here; all other columns keep what super produced.
        if (KEY_REF_STATUS.equals(fieldKey)) {
            DynamicObject rowData = event.getRowData();
            Long pkId = rowData.getLong("id");
            if (this.refStatusMap.get(pkId) != null) {
                event.setFormatValue(this.refStatusMap.get(pkId));
            } else {
                event.setFormatValue(REF_STATUS_NOREF);
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String opKey = formOperate.getOperateKey();
        // Only unaudit and disable are checked; every other operation passes through unchanged.
        switch (opKey) {
            case "unaudit":
            case "disable": {
                RefObject<Boolean> confirmed = new RefObject<>();
                // The re-invocation from invokeOpAfterConfirm carries isAfterConfirm, so its
                // presence, whatever its value, means the user already confirmed. Skipping the
                // check here keeps the confirmation from being raised again in a loop.
                if (formOperate.getOption() != null
                    && formOperate.getOption().tryGetVariableValue("isAfterConfirm", confirmed)) {
                    return;
                }
                BillList billList = this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                // The reference check runs only when exactly one row is selected; with none or
                // several rows it is skipped and the operation proceeds. A false result from
                // checkQuoteDataById cancels the operation.
                if (selectedRows != null && selectedRows.size() == 1
                    && !SchConfigCheckQuoteData.checkQuoteDataById(getView(), opKey,
                        selectedRows.get(0).getPrimaryKeyValue(), this.getPluginName())) {
                    args.setCancel(true);
                }
            }
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        // Callback ids map to operation keys: disable_schConfig re-runs disable and
        // unaudit_schConfig re-runs unaudit; other callbacks are left to super.
        if ("disable_schConfig".equals(event.getCallBackId())) {
            invokeOpAfterConfirm("disable", event.getResult());
        } else if ("unaudit_schConfig".equals(event.getCallBackId())) {
            invokeOpAfterConfirm("unaudit", event.getResult());
        }
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        // Passes the callFromRefBillEdit custom parameter to the F7 opened from the use object
        // name filter.
        if ("useobj.name".equals(args.getFieldName())) {
            args.addCustomParam("callFromRefBillEdit", Boolean.TRUE);
        }
    }

    /**
     * Any answer other than Yes does nothing, so the earlier cancelled operation stays cancelled.
     * The option value is the string "true", but beforeDoOperation only tests that the variable
     * exists.
     */
    private void invokeOpAfterConfirm(String op, MessageBoxResult result) {
        if (MessageBoxResult.Yes.equals(result)) {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("isAfterConfirm", "true");
            this.getView().invokeOperation(op, operateOption);
        }
    }

    /**
     * Finds which configs in pkIdList are referenced, in two steps. First it reads each config's
     * useobj.entity and useobj.fieldkey and groups config ids by entity and field key; for
     * example, configs 1 and 2 using entity A with field f and config 3 using entity B with field
     * g give {A|f: [1, 2], B|g: [3]}. Then it queries A for rows where f in (1, 2) and B for rows
     * where g in (3), and marks each f.id or g.id found as referenced.
     */
    private void queryBaseDataReference(List<Long> pkIdList) {
        SWCDataServiceHelper schPlanHelper = new SWCDataServiceHelper("hsbs_schplancfg");
        DynamicObjectCollection schPlanDys =
            schPlanHelper.queryOriginalCollection("id,useobj.entity,useobj.fieldkey", new QFilter[] {
                new QFilter("id", "in", pkIdList) });
        // When no configs are found there is nothing to mark, and the map is left as it was.
        if (schPlanDys == null || schPlanDys.isEmpty()) {
            return;
        }
        Map<String, List<Long>> entityIdMap = new HashMap<>(16);
        Map<String, String> entityFieldKeyMap = new HashMap<>(16);
        Map<String, String> entityCodeMap = new HashMap<>(16);
        for (DynamicObject schPlanDy : schPlanDys) {
            String entityCode = schPlanDy.getString("useobj.entity");
            String fieldKey = schPlanDy.getString("useobj.fieldkey");
            String groupKey = entityCode + "|" + fieldKey;
            List<Long> pkIds = entityIdMap.get(groupKey);
            if (pkIds == null) {
                pkIds = new ArrayList<>(10);
            }
            pkIds.add(schPlanDy.getLong("id"));
            entityIdMap.put(groupKey, pkIds);
            entityFieldKeyMap.put(groupKey, fieldKey);
            entityCodeMap.put(groupKey, entityCode);
        }
        StringBuilder sbMsg = new StringBuilder();
        for (Map.Entry<String, List<Long>> entity : entityIdMap.entrySet()) {
            // The same helper is re-pointed at each referencing entity, so after this loop it no
            // longer targets hsbs_schplancfg.
            String entityCode = entityCodeMap.get(entity.getKey());
            schPlanHelper.setEntityName(entityCode);
            String bizSchConfigFieldKey = entityFieldKeyMap.get(entity.getKey());
            // A failing query for one entity is caught so the remaining entities are still
            // checked; that entity's configs keep the default "0" status and its code is added to
            // the message.
            try {
                DynamicObjectCollection refDyColl =
                    schPlanHelper.queryOriginalCollection("id, " + bizSchConfigFieldKey + ".id",
                        new QFilter(bizSchConfigFieldKey, "in", entity.getValue()).toArray());
                if (refDyColl != null && !refDyColl.isEmpty()) {
                    for (DynamicObject refDy : refDyColl) {
                        this.refStatusMap.put(refDy.getLong(bizSchConfigFieldKey + ".id"), REF_STATUS_REFD);
                    }
                }
            } catch (Exception exc) {
                sbMsg.append(
                    String
                        .format(
                            Locale.ROOT, ResManager
                                .loadKDString(
                                    "检查到实体标识为%s的适用对象配置异常，无法查询引用状态，请联系管理员。", "SchConfigList_0",
                                    "swc-hsbs-formplugin", new Object[0]),
                            entityCode))
                    .append("\r\n");
            }
        }
        // All per-entity failures are shown together in one tip notification, one line each.
        if (sbMsg.length() > 0) {
            this.getView().showTipNotification(sbMsg.toString());
        }
    }

}
