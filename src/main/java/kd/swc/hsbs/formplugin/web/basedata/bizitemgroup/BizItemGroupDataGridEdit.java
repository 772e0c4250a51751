/*
 * Supplies fixed sample rows for two grids that show the same pay data in two layouts. The first
 * grid has one row per employee with a column for each pay item, and the second has one row per
 * employee and pay item pair. getEntryKeys names both grid keys, and buildEntryData routes each
 * key to its builder. Every row is a map from field key to value, with field keys ending in "1" or
 * "2" to match their grid. Text values come from ResManager by resource key and this module, and
 * amounts are stored as BigDecimal.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitemgroup;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbp.formplugin.web.mulgrid.AbstractDataGridPlugin;

public final class BizItemGroupDataGridEdit extends AbstractDataGridPlugin {

    private static final String MODULE = "swc-hsbs-formplugin";

    /**
     * 主表格Key
     */
    private static final String ENTRY_KEY_1 = "entryentity1";
    /**
     * 子表格Key
     */
    private static final String ENTRY_KEY_2 = "entryentity2";

    /**
     * Any key returned here must also be handled in buildEntryData, or its grid gets no rows.
     */
    protected List<String> getEntryKeys() {
        return Arrays.asList(ENTRY_KEY_1, ENTRY_KEY_2);
    }

    /**
     * The constants are the receivers of equals, so a null or unknown key never throws and falls
     * through to an immutable empty list.
     */
    protected List<Map<String, Object>> buildEntryData(String entryKey) {
        if (ENTRY_KEY_1.equals(entryKey)) {
            return buildEntry1Data();
        } else if (ENTRY_KEY_2.equals(entryKey)) {
            return buildEntry2Data();
        }
        return Collections.emptyList();
    }

    /**
     * Builds the wide layout: four employees in the same department, each with a value in every
     * pay item column, mostly zero. For example, the first row carries 500 honor award and 100
     * instant incentive, with zero in both allowances.
     */
    private List<Map<String, Object>> buildEntry1Data() {
        String zhangName = ResManager.loadKDString("张*", "BizItemGroupDataGridEdit_0", MODULE);
        String wangName = ResManager.loadKDString("王*", "BizItemGroupDataGridEdit_1", MODULE);
        String liuName = ResManager.loadKDString("刘*", "BizItemGroupDataGridEdit_2", MODULE);
        String dongName = ResManager.loadKDString("董*", "BizItemGroupDataGridEdit_10", MODULE);
        String adminDept = ResManager.loadKDString("行政部", "BizItemGroupDataGridEdit_3", MODULE);
        String cny = ResManager.loadKDString("人民币", "BizItemGroupDataGridEdit_4", MODULE);
        String hkd = ResManager.loadKDString("港币", "BizItemGroupDataGridEdit_5", MODULE);

        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(createRow("00001", zhangName, adminDept, 500, 100, 0, 0, cny, "2023-01-01"));
        rows.add(createRow("00002", wangName, adminDept, 0, 0, 100, 0, cny, "2023-01-01"));
        rows.add(createRow("00003", liuName, adminDept, 0, 0, 0, 300, hkd, "2023-01-01"));
        rows.add(createRow("00004", dongName, adminDept, 0, 0, 0, 300, hkd, "2023-01-01"));
        return rows;
    }

    /**
     * The int amounts are wrapped exactly, so 500 becomes a BigDecimal of 500 with scale 0. All
     * keys end in "1" to match the first grid's fields.
     */
    private Map<String, Object> createRow(String empNumber, String name, String adminOrg, int honorAward, int instantIncentive,
        int shiftAllowance, int phoneAllowance, String currency, String effectiveDate) {
        Map<String, Object> row = new HashMap<>();
        row.put("empnumber1", empNumber);
        row.put("name1", name);
        row.put("adminorg1", adminOrg);
        row.put("honoraward1", new BigDecimal(honorAward));
        row.put("instantincentive1", new BigDecimal(instantIncentive));
        row.put("shiftallowance1", new BigDecimal(shiftAllowance));
        row.put("phoneallowance1", new BigDecimal(phoneAllowance));
        row.put("currency1", currency);
        row.put("effectivedate1", effectiveDate);
        return row;
    }

    /**
     * Builds the long layout, in which each non-zero amount becomes its own row. Employee 00001
     * appears twice, once with 500 for honor award and once with 100 for instant incentive. The
     * resource keys match buildEntry1Data, so names and currencies resolve to the same text in
     * both grids.
     */
    private List<Map<String, Object>> buildEntry2Data() {
        // 员工数据（复用主表格的数据）
        String zhangName = ResManager.loadKDString("张*", "BizItemGroupDataGridEdit_0", MODULE);
        String wangName = ResManager.loadKDString("王*", "BizItemGroupDataGridEdit_1", MODULE);
        String liuName = ResManager.loadKDString("刘*", "BizItemGroupDataGridEdit_2", MODULE);
        String dongName = ResManager.loadKDString("董*", "BizItemGroupDataGridEdit_10", MODULE);

        // 其他数据
        String adminDept = ResManager.loadKDString("行政部", "BizItemGroupDataGridEdit_3", MODULE);

        String cny = ResManager.loadKDString("人民币", "BizItemGroupDataGridEdit_4", MODULE);
        String hkd = ResManager.loadKDString("港币", "BizItemGroupDataGridEdit_5", MODULE);

        // 薪酬项目名称
        String honorAward = ResManager.loadKDString("荣誉奖", "BizItemGroupDataGridEdit_6", MODULE);
        String instantIncentive = ResManager.loadKDString("即时激励", "BizItemGroupDataGridEdit_7", MODULE);
        String shiftAllowance = ResManager.loadKDString("倒班补贴", "BizItemGroupDataGridEdit_8", MODULE);
        String phoneAllowance = ResManager.loadKDString("话费补贴", "BizItemGroupDataGridEdit_9", MODULE);

        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(createRow2("00001", zhangName, adminDept, honorAward, 500, cny, "2023-01-01"));
        rows.add(createRow2("00001", zhangName, adminDept, instantIncentive, 100, cny, "2023-01-01"));
        rows.add(createRow2("00002", wangName, adminDept, shiftAllowance, 100, cny, "2023-01-01"));
        rows.add(createRow2("00003", liuName, adminDept, phoneAllowance, 300, hkd, "2023-01-01"));
        rows.add(createRow2("00004", dongName, adminDept, phoneAllowance, 300, hkd, "2023-01-01"));
        return rows;
    }

    /**
     * Same shape as createRow, but with one item name and one value column in place of four amount
     * columns. All keys end in "2".
     */
    private Map<String, Object> createRow2(String empNumber, String name, String adminOrg, String bizItem, int value, String currency, String effectiveDate) {
        Map<String, Object> row = new HashMap<>();
        row.put("empnumber2", empNumber);
        row.put("name2", name);
        row.put("adminorg2", adminOrg);
        row.put("bizitem2", bizItem);
        row.put("itemvalue2", new BigDecimal(value));
        row.put("currency2", currency);
        row.put("effectivedate2", effectiveDate);
        return row;
    }

}
