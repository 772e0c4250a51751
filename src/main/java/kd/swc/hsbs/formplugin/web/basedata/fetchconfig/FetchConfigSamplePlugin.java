/*
 * Supplies fixed sample rows for two grids: entryentity gets example employee records and
 * entryentity1 gets example filter conditions. The base grid plugin takes the grid keys from
 * getEntryKeys and calls buildEntryData per key, which dispatches to the matching builder. Each
 * row is a map from column key to the text shown. Display texts go through ResManager so they can
 * be localized, while field keys and condition numbers are literal.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbp.formplugin.web.mulgrid.AbstractDataGridPlugin;

public final class FetchConfigSamplePlugin extends AbstractDataGridPlugin {
    private static final String ENTRY_KEY = "entryentity";
    private static final String ENTRY_KEY1 = "entryentity1";

    /**
     * Keys must match the strings tested in buildEntryData; a key listed here but not handled
     * there gets an empty grid.
     */
    protected List<String> getEntryKeys() {
        return Arrays.asList(new String[]{ENTRY_KEY, ENTRY_KEY1});
    }

    protected List<Map<String, Object>> buildEntryData(String entryKey) {
        if (ENTRY_KEY.equals(entryKey)) {
            return this.buildEmployeeData();
        }
        if (ENTRY_KEY1.equals(entryKey)) {
            return this.buildConditionData();
        }
        // Any other key gets an empty immutable list rather than null.
        return Collections.emptyList();
    }

    private List<Map<String, Object>> buildEmployeeData() {
        // Three sample employee rows plus a closing row of "..." cells. The capacity only sizes
        // the initial array, and the list grows to hold the fourth row.
        List<Map<String, Object>> rows = new ArrayList<>(3);
        // The first two rows share one employee name with different category, organisation, status
        // and start/end values, so the sample holds two versions of one person.
        rows.add(this.buildEmployeeRow(
                ResManager.loadKDString("张三", "FetchConfigSamplePlugin_0", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("研发", "FetchConfigSamplePlugin_1", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("产品研发平台", "FetchConfigSamplePlugin_2", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("已废弃", "FetchConfigSamplePlugin_3", "swc-hsbs-formplugin", new Object[0]),
                "2020-01-12", "2021-05-24", "..."));
        rows.add(this.buildEmployeeRow(ResManager.loadKDString("张三", "FetchConfigSamplePlugin_0", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("营销", "FetchConfigSamplePlugin_4", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("华南销售部", "FetchConfigSamplePlugin_5", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("已生效", "FetchConfigSamplePlugin_6", "swc-hsbs-formplugin", new Object[0]),
                "2021-05-25", "2199-12-31", "..."));
        rows.add(this.buildEmployeeRow(
                ResManager.loadKDString("李四", "FetchConfigSamplePlugin_7", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("营销", "FetchConfigSamplePlugin_4", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("华北销售部", "FetchConfigSamplePlugin_8", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("已生效", "FetchConfigSamplePlugin_6", "swc-hsbs-formplugin", new Object[0]),
                "2021-05-25", "2023-02-19", "..."));
        // A closing row of "..." in all seven columns marks that more rows would follow.
        rows.add(this.buildEmployeeRow("...", "...", "...", "...", "...", "...", "..."));
        return rows;
    }

    /**
     * The parameters map in order to the seven column keys. LinkedHashMap keeps insertion order,
     * so iterating a row yields the columns from employee to more.
     */
    private Map<String, Object> buildEmployeeRow(String employee, String employeecateg,
                                                 String adminorg, String versionstatus,
                                                 String startdate, String enddate, String more) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("employee", employee);
        row.put("employeecateg", employeecateg);
        row.put("adminorg", adminorg);
        row.put("versionstatus", versionstatus);
        row.put("startdate", startdate);
        row.put("enddate", enddate);
        row.put("more", more);
        return row;
    }

    private List<Map<String, Object>> buildConditionData() {
        // Three sample condition rows, T01 to T03, and a closing "..." row; as with the employee
        // data, the list grows past its initial capacity.
        List<Map<String, Object>> rows = new ArrayList<>(4);
        // T01 compares the field employee.id, typed ID, with equals against a person-parameter
        // value.
        rows.add(this.buildConditionRow("T01",
                ResManager.loadKDString("计薪人员FID", "FetchConfigSamplePlugin_9", "swc-hsbs-formplugin", new Object[0]),
                "employee.id", "ID",
                ResManager.loadKDString("等于", "FetchConfigSamplePlugin_10", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("人员参数", "FetchConfigSamplePlugin_11", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("员工", "FetchConfigSamplePlugin_12", "swc-hsbs-formplugin", new Object[0])));
        // T02 tests datastatus, an enum field, with an in-list comparison against a fixed value
        // text naming two statuses.
        rows.add(this.buildConditionRow("T02",
                ResManager.loadKDString("版本状态", "FetchConfigSamplePlugin_13", "swc-hsbs-formplugin", new Object[0]),
                "datastatus",
                ResManager.loadKDString("枚举", "FetchConfigSamplePlugin_14", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("在...中", "FetchConfigSamplePlugin_15", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("固定值", "FetchConfigSamplePlugin_16", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("已生效；已废弃", "FetchConfigSamplePlugin_17", "swc-hsbs-formplugin", new Object[0])));
        // T03 compares the date field based, with less-than-or-equal, against the fetch item named
        // in the last text.
        rows.add(this.buildConditionRow("T03",
                ResManager.loadKDString("生效日期", "FetchConfigSamplePlugin_18", "swc-hsbs-formplugin", new Object[0]),
                "based",
                ResManager.loadKDString("日期", "FetchConfigSamplePlugin_19", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("小于等于", "FetchConfigSamplePlugin_20", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("取数项目", "FetchConfigSamplePlugin_21", "swc-hsbs-formplugin", new Object[0]),
                ResManager.loadKDString("截止日期", "FetchConfigSamplePlugin_22", "swc-hsbs-formplugin", new Object[0])));
        rows.add(this.buildConditionRow("...", "...", "...", "...", "...", "...", "..."));
        return rows;
    }

    /**
     * Same layout as buildEmployeeRow: the seven arguments become the entries conditionnumber
     * through comparevaluetext, in argument order.
     */
    private Map<String, Object> buildConditionRow(String conditionnumber, String filterfieldname,
                                                  String filterfield, String filterdatatype,
                                                  String comparetype, String comparevaluetype, String comparevaluetext) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("conditionnumber", conditionnumber);
        row.put("filterfieldname", filterfieldname);
        row.put("filterfield", filterfield);
        row.put("filterdatatype", filterdatatype);
        row.put("comparetype", comparetype);
        row.put("comparevaluetype", comparevaluetype);
        row.put("comparevaluetext", comparevaluetext);
        return row;
    }
}
