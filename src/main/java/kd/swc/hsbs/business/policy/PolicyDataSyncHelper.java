/*
 * Updates the policy data base data from the policy data service. The service gives its policy
 * regions as policy_region rows (number, name, admindivision) and its wage data as policy_wage
 * rows (range "1" average social wage or "2" minimum wage standard, admindivision, policyyear and
 * the amounts). A region is matched by number with hsbs_policyregion, a wage record by division
 * and year with hsbs_avgsocialwage / hsbs_minwagestd; a synced record has datasource "2", one
 * kept by hand "1".
 */
package kd.swc.hsbs.business.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbs.common.vo.PolicyRegionVo;
import kd.swc.hsbs.common.vo.SyncPolicyWageDataResult;
import kd.swc.hsbs.common.vo.SyncPolicyWageDataVo;

/**
 * 政策数据同步帮助类
 */
public final class PolicyDataSyncHelper {

    /** 政策数据服务：政策区域 */
    private static final String SERVICE_REGION = "policy_region";

    /** 政策数据服务：工资类政策数据 */
    private static final String SERVICE_WAGE = "policy_wage";

    /**
     * Target entity of the region sync; findAreasByDivisionIds reads it and saveWage builds the
     * region references of wage records from it.
     */
    private static final String POLICY_REGION = "hsbs_policyregion";

    /**
     * Divisions are read from here by id, both to check that a division exists and to get the name
     * used in failure messages.
     */
    private static final String ADMIN_DIVISION = "bd_admindivision";

    /** 数据来源：手工维护 */
    private static final String DATASOURCE_HANDWORK = "1";

    /** 数据来源：政策数据服务 */
    private static final String DATASOURCE_SERVICE = "2";

    /** 同步策略：仅新增 */
    private static final String STRATEGY_ADD_ONLY = "1";

    /**
     * All members are static, so the helper is never instantiated.
     */
    private PolicyDataSyncHelper() {
    }

    /**
     * 同步政策区域
     *
     * @return 失败信息，为空时全部成功
     */
    public static List<String> syncPolicyRegionData() {
        // Each entry is one failure message; an empty list means every service region was saved.
        List<String> msgList = new ArrayList<>(10);
        SWCDataServiceHelper regionHelper = new SWCDataServiceHelper(POLICY_REGION);
        SWCDataServiceHelper divisionHelper = new SWCDataServiceHelper(ADMIN_DIVISION);
        // Service rows are handled one by one, so a row whose division is missing is reported and
        // skipped without stopping the rows after it.
        for (DynamicObject serviceRegion : new SWCDataServiceHelper(SERVICE_REGION).query("number,name,admindivision", new QFilter[0])) {
            String number = serviceRegion.getString("number");
            // The service row's division id must match an existing bd_admindivision record;
            // otherwise the message names the region's number.
            DynamicObject division = divisionHelper.queryOne("id,name", new QFilter[] {
                new QFilter("id", "=", serviceRegion.getLong("admindivision.id"))});
            if (division == null) {
                msgList.add(ResManager.loadKDString("政策区域“{0}”的行政区划不存在。", "PolicyDataSyncHelper_0", "swc-hsbs-business", number));
                continue;
            }
            // A region is matched by number, so a second run overwrites the name, division and
            // enable flag of the region it found instead of adding another.
            DynamicObject region = regionHelper.queryOne("id,number,name,admindivision,enable", new QFilter[] {
                new QFilter("number", "=", number)});
            if (region == null) {
                region = regionHelper.generateEmptyDynamicObject();
                region.set("number", number);
            }
            region.set("name", serviceRegion.getString("name"));
            region.set("admindivision", division);
            // The flag is set on every run, so a matched region is enabled again even if it was
            // disabled.
            region.set("enable", "1");
            // Each region is saved on its own, before the next service row is read.
            regionHelper.save(new DynamicObject[] {region});
        }
        return msgList;
    }

    /**
     * 查询行政区划所属的政策区域
     *
     * @param divisionIds 行政区划id
     * @return 行政区划id -> 政策区域；无政策区域的行政区划不在其中
     */
    public static Map<Long, PolicyRegionVo> findAreasByDivisionIds(List<Long> divisionIds) {
        Map<Long, PolicyRegionVo> areaMap = new HashMap<>(16);
        // Only enabled regions count, so a division whose regions are all disabled is left out of
        // the map.
        DynamicObject[] regions = new SWCDataServiceHelper(POLICY_REGION).query("id,admindivision", new QFilter[] {
            new QFilter("admindivision.id", "in", divisionIds), new QFilter("enable", "=", "1")});
        for (DynamicObject region : regions) {
            // When several enabled regions share a division, putIfAbsent keeps the first one the
            // query returns.
            areaMap.putIfAbsent(region.getLong("admindivision.id"), new PolicyRegionVo(region.getLong("id")));
        }
        return areaMap;
    }

    /**
     * 同步工资类政策数据（平均社会工资、最低工资标准）
     *
     * @param vo 同步范围
     * @return 行政区划的成功、失败数与失败信息
     */
    public static SyncPolicyWageDataResult syncWageData(SyncPolicyWageDataVo vo) {
        SyncPolicyWageDataResult result = new SyncPolicyWageDataResult();
        // Every id in the list yields exactly one addSuccess or addFail below, so success plus
        // fail always equals total.
        result.setTotal(vo.getSpecifiedDivIds().size());
        Map<Long, PolicyRegionVo> areaMap = findAreasByDivisionIds(vo.getSpecifiedDivIds());
        for (Long divisionId : vo.getSpecifiedDivIds()) {
            DynamicObject division = new SWCDataServiceHelper(ADMIN_DIVISION).queryOne("id,name", new QFilter[] {
                new QFilter("id", "=", divisionId)});
            // The id stands in for the name in messages when the division is not found.
            String divisionName = division == null ? String.valueOf(divisionId) : division.getString("name");
            QFilter filter = new QFilter("admindivision.id", "=", divisionId);
            // A null range or year adds no condition, so every kind or every year the service has
            // is taken.
            if (vo.getSyncRange() != null) {
                filter.and("range", "=", vo.getSyncRange());
            }
            if (vo.getPolicyYear() != null) {
                filter.and("policyyear", "=", vo.getPolicyYear());
            }
            DynamicObject[] wages = new SWCDataServiceHelper(SERVICE_WAGE).query("range,admindivision,policyyear,monthwage,hourwage,avgwage",
                new QFilter[] {filter});
            if (division == null || wages.length == 0) {
                result.addFail(ResManager.loadKDString("行政区划“{0}”没有可更新的政策数据。", "PolicyDataSyncHelper_1", "swc-hsbs-business", divisionName));
                continue;
            }
            // Holds the year of the last wage row that saveWage refused; the division's other rows
            // are still saved.
            String handworkYear = null;
            for (DynamicObject wage : wages) {
                // Example: rows for 2022 and 2023 where the 2022 record is kept by hand and
                // coverHandwork is false: 2023 is saved, 2022 stays, and the division counts as
                // one failure naming 2022.
                if (!saveWage(vo, wage, division, areaMap.get(divisionId))) {
                    handworkYear = SWCDateTimeUtils.format(wage.getDate("policyyear"), "yyyy");
                }
            }
            if (handworkYear == null) {
                result.addSuccess();
            } else {
                result.addFail(ResManager.loadKDString("行政区划“{0}”{1}年的数据为手工维护，未覆盖。", "PolicyDataSyncHelper_2", "swc-hsbs-business",
                    divisionName, handworkYear));
            }
        }
        return result;
    }

    /** Adds or updates the division's record of the wage's year; false when a record kept by hand is not to be overwritten. */
    private static boolean saveWage(SyncPolicyWageDataVo vo, DynamicObject wage, DynamicObject division, PolicyRegionVo region) {
        // Range "2" goes to the minimum wage table; any other range goes to the average social
        // wage table.
        boolean minWage = "2".equals(wage.getString("range"));
        SWCDataServiceHelper helper = new SWCDataServiceHelper(minWage ? "hsbs_minwagestd" : "hsbs_avgsocialwage");
        // A division has at most one record per policy year here, matched by division id and the
        // wage's year.
        DynamicObject record = helper.queryOne("id,datasource", new QFilter[] {
            new QFilter("admindivision.id", "=", division.getLong("id")), new QFilter("policyyear", "=", wage.getDate("policyyear"))});
        if (record != null) {
            // This check comes before the strategy check, so under add-only a record kept by hand
            // still makes the division fail unless coverHandwork is set.
            if (DATASOURCE_HANDWORK.equals(record.getString("datasource")) && !vo.isCoverHandwork()) {
                return false;
            }
            // Add-only leaves an existing record unchanged but still reports it as handled.
            if (STRATEGY_ADD_ONLY.equals(vo.getSyncStrategy())) {
                return true;
            }
            record = helper.generateDynamicObject(record.getPkValue(), null);
        } else {
            // A new record takes its division and year only here; an existing one keeps the ones
            // it has.
            record = helper.generateEmptyDynamicObject();
            record.set("admindivision", division);
            record.set("policyyear", wage.getDate("policyyear"));
        }
        // The region is set, or cleared when the division has no enabled region, on every save.
        record.set("policyregion", region == null ? null : new SWCDataServiceHelper(POLICY_REGION).generateDynamicObject(region.getId(), null));
        // Marking the record as synced means later runs no longer treat it as kept by hand.
        record.set("datasource", DATASOURCE_SERVICE);
        // Only the amounts of the record's own kind are written: month and hour wage for minimum
        // wages, the average wage otherwise.
        if (minWage) {
            record.set("monthwage", wage.getBigDecimal("monthwage"));
            record.set("hourwage", wage.getBigDecimal("hourwage"));
        } else {
            record.set("avgwage", wage.getBigDecimal("avgwage"));
        }
        helper.save(new DynamicObject[] {record});
        return true;
    }
}
