/*
 * The stand-in host's HR import framework: the classes a form's metadata lists under
 * "importPlugins" (HR import plug-ins and import validators) take part in the runner's import of
 * a record. Before a form's first record they narrow the template picker
 * (beforeShowTemplateSelectList); a reference field's row (an entry record's too, at its own
 * Excel row) must pass the lookup filters the plug-ins set in beforeQueryRefBd; the validators
 * check the record (BEFORE ones first); a record with an error in the import log is not saved;
 * an entry's records become its rows. Before the
 * save the plug-ins get the operation's option (beforeCallOperation; the variables they set are
 * logged), after it the result, the saved record and the form's custom param "extParams"
 * (afterCallOperation).
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.common.plugin.AfterCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeCallOperationEventArgs;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.hr.impt.core.validate.AbstractValidateHandler;

final class ImportPlugins {

    private final Meta meta;

    private final List<HRImportPlugin> plugins = new ArrayList<>();

    private final List<AbstractValidateHandler> validators = new ArrayList<>();

    ImportPlugins(Meta meta) {
        this.meta = meta;
        for (Object plugin : meta.newInstances("importPlugins")) {
            if (plugin instanceof HRImportPlugin) {
                plugins.add((HRImportPlugin) plugin);
            } else {
                validators.add((AbstractValidateHandler) plugin);
            }
        }
        validators.sort(Comparator.comparing(validator -> validator.setValidatorRole() == ValidatorOrderEnum.AFTER));
    }

    /** The template picker before the first record: the template filters and display type the plug-ins set. */
    void showTemplates() {
        BeforeShowTemplateSelectListEventArgs args = new BeforeShowTemplateSelectListEventArgs();
        plugins.forEach(plugin -> plugin.beforeShowTemplateSelectList(args));
        if (args.getqFilterList() != null) {
            args.getqFilterList().forEach(filter -> FormView.log("import template " + filter));
        }
        if (args.getDefaultDisplayType() != null) {
            FormView.log("import display " + args.getDefaultDisplayType());
        }
    }

    /** Checks the record at that Excel row: its references, then the validators. False on an error. */
    boolean check(Map<String, Object> sourceData, int excelIndex) {
        String entity = meta.getEntity();
        ImportLog importLog = new ImportLog();
        checkRefs(sourceData, excelIndex, importLog);
        // An entry's records are its Excel rows: their references are checked at their own "$excelIndex".
        meta.getEntries().stream().filter(entry -> sourceData.get(entry) instanceof List).forEach(entry ->
                ((List<?>) sourceData.get(entry)).forEach(row -> {
                    Object rowIndex = ((Map<?, ?>) row).get("$excelIndex");
                    checkRefs((Map<String, Object>) row, rowIndex instanceof Integer ? (Integer) rowIndex : excelIndex, importLog);
                }));
        JSONObject data = new JSONObject(new LinkedHashMap<>(sourceData));
        data.putIfAbsent("$excelIndex", excelIndex);
        JSONObject billData = new JSONObject();
        billData.put(entity, data);
        // An existing record's pk comes as the platform keeps it (a long).
        Object pkId = sourceData.get("id") == null ? null : Store.id(sourceData.get("id"));
        List<ImportBillData> bills = List.of(new ImportBillData(entity, excelIndex, excelIndex, pkId, billData));
        validators.forEach(validator -> validator.validate(bills, importLog));
        return importLog.getRowErrors().isEmpty();
    }

    /** A reference field's value must be a row that passes the lookup filters the plug-ins set. */
    private void checkRefs(Map<String, Object> values, int excelIndex, ImportLog importLog) {
        String entity = meta.getEntity();
        values.forEach((key, value) -> {
            if (value == null || !"basedata".equals(meta.getFieldType(key))) {
                return;
            }
            BeforeQueryRefBdEventArgs args = new BeforeQueryRefBdEventArgs(key, meta.getRefEntity(key), null);
            plugins.forEach(plugin -> plugin.beforeQueryRefBd(args));
            List<QFilter> filters = new ArrayList<>(Arrays.asList(args.getFilters() == null ? new QFilter[0] : args.getFilters()));
            filters.add(new QFilter("id", "=", value instanceof Map ? meta.refId(key, (Map<?, ?>) value) : value));
            if (Store.query(meta.getRefEntity(key), filters).isEmpty()) {
                importLog.writeRowLog(entity, excelIndex, excelIndex, excelIndex, ResManager.loadKDString(
                        "“{0}”的值不存在或不可用。", "ImportPlugins_0", "swc-hsbp-business", key));
            }
        });
    }

    void beforeCallOperation(String operateKey) {
        Map<String, OperateOption> options = new LinkedHashMap<>();
        options.put(operateKey, OperateOption.create());
        BeforeCallOperationEventArgs args = new BeforeCallOperationEventArgs(options);
        plugins.forEach(plugin -> plugin.beforeCallOperation(args));
        options.forEach(FormView::logOption);
    }

    void afterCallOperation(String extParams, OperationResult result, DynamicObject record) {
        AfterCallOperationEventArgs args = new AfterCallOperationEventArgs(extParams, result, new DynamicObject[] {record});
        plugins.forEach(plugin -> plugin.afterCallOperation(args));
    }
}
