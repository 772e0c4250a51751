/*
 * Syncs people from the HR records (hrpi_employee and their hrpi_empentrel rows) into the salary
 * module's employee rows (hsbs_employee, hsbs_empentrel), which keep the HR ids. Candidates are the
 * current hrpi_empentrel versions (getValidateFilter), narrowed by the sync condition map
 * (getReturnDataQFilters). Each run has a batch number (newRuleNumber) and one
 * hsbs_syncemployeemonitor row that saveMonitorDy adds the run's counts to; a person without an
 * HR record fails and gets a row in hsbs_syncemployeefaillog.
 */
package kd.swc.hsbs.business.employee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 人员同步帮助类
 */
public final class SyncEmployeeHelper {

    private static final SyncEmployeeHelper INSTANCE = new SyncEmployeeHelper();

    private static final String HRPI_EMPLOYEE = "hrpi_employee";
    private static final String HRPI_EMPENTREL = "hrpi_empentrel";
    private static final String HSBS_EMPLOYEE = "hsbs_employee";
    private static final String HSBS_EMPENTREL = "hsbs_empentrel";
    // 同步监控
    private static final String HSBS_SYNCEMPLOYEEMONITOR = "hsbs_syncemployeemonitor";
    // 同步失败日志
    private static final String HSBS_SYNCEMPLOYEEFAILLOG = "hsbs_syncemployeefaillog";

    private static final String EMPLOYEE_FIELDS = "empnumber,name,globalperson,bsed,bsled,iscurrentversion";
    private static final String EMPENTREL_FIELDS = "enterprise,laborreltype,entrydate,bsed,bsled,iscurrentversion";

    /**
     * Batch numbers are this prefix and a six-digit sequence, one up from the highest monitored
     * batch: SYNC000001, SYNC000002, ...
     */
    private static final String RULE_NUMBER_PREFIX = "SYNC";

    public static SyncEmployeeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 有效的雇佣信息：当前版本
     */
    public static QFilter getValidateFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    /**
     * Filters on hrpi_empentrel from the sync condition map: the valid rows, of the people whose
     * number or name is in empNumberOrNameList, whose version is in effect within bsed..bsled.
     * Absent keys add no filter; type and dataCount are not filters.
     */
    public static List<QFilter> getReturnDataQFilters(Map<String, Object> returnData) {
        List<QFilter> qFilters = new ArrayList<>(4);
        qFilters.add(getValidateFilter());
        List<String> empNumberOrNameList = (List<String>) returnData.get("empNumberOrNameList");
        if (empNumberOrNameList != null && !empNumberOrNameList.isEmpty()) {
            qFilters.add(new QFilter("employee.empnumber", "in", empNumberOrNameList)
                    .or(new QFilter("employee.name", "in", empNumberOrNameList)));
        }
        Date bsed = (Date) returnData.get("bsed");
        if (bsed != null) {
            qFilters.add(new QFilter("bsled", ">=", bsed));
        }
        Date bsled = (Date) returnData.get("bsled");
        if (bsled != null) {
            qFilters.add(new QFilter("bsed", "<=", bsled));
        }
        return qFilters;
    }

    /**
     * 查询需同步的雇佣信息条数（只算有效数据）
     */
    public static int queryTotalRows(List<QFilter> qFilters) {
        return queryEmpentrels(qFilters).length;
    }

    /**
     * 查询需同步的雇佣信息id（只取有效数据）
     */
    public static List<Long> queryEmpIds(List<QFilter> qFilters) {
        return Arrays.stream(queryEmpentrels(qFilters)).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    private static DynamicObject[] queryEmpentrels(List<QFilter> qFilters) {
        List<QFilter> qFilterAll = new ArrayList<>(qFilters);
        qFilterAll.add(getValidateFilter());
        return new SWCDataServiceHelper(HRPI_EMPENTREL).query("id", qFilterAll.toArray(new QFilter[0]));
    }

    /**
     * 生成新的监控批次号
     */
    public static String newRuleNumber() {
        DynamicObject[] monitors = new SWCDataServiceHelper(HSBS_SYNCEMPLOYEEMONITOR).query("batchnumber",
                new QFilter[]{new QFilter("batchnumber", "like", RULE_NUMBER_PREFIX + "%")});
        long maxSeq = Arrays.stream(monitors)
                .mapToLong(dy -> Long.parseLong(dy.getString("batchnumber").substring(RULE_NUMBER_PREFIX.length())))
                .max().orElse(0L);
        return String.format("%s%06d", RULE_NUMBER_PREFIX, maxSeq + 1);
    }

    /**
     * Adds to the batch's monitor row (made on first use): count to its total, the counts of
     * countMap (when given) to its success and failure counts; then sets its status, "1" running
     * and "0" finished.
     */
    public void saveMonitorDy(int count, Map<String, Object> countMap, String monitorNumber, String status) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_SYNCEMPLOYEEMONITOR);
        DynamicObject[] monitors = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("batchnumber", "=", monitorNumber)});
        DynamicObject monitor = monitors.length == 0 ? helper.generateEmptyDynamicObject() : monitors[0];
        monitor.set("batchnumber", monitorNumber);
        monitor.set("totalcount", monitor.getLong("totalcount") + count);
        if (countMap != null) {
            monitor.set("succcount", monitor.getLong("succcount") + ((Number) countMap.get("succcount")).longValue());
            monitor.set("failcount", monitor.getLong("failcount") + ((Number) countMap.get("failcount")).longValue());
        }
        monitor.set("status", status);
        helper.save(new DynamicObject[]{monitor});
    }

    /**
     * 逐个同步人员，统计成功、失败条数并记入监控，最后把监控置为status
     *
     * @param way 同步方式（1-雇佣信息，2-选中或全部人员，3-重新同步）; every way copies the same way
     * @return succcount and failcount of this call
     */
    public Map<String, Object> loopSyncData(int way, List<Map<Long, Long>> empIds, String monitorNumber, String status) {
        int succCount = 0;
        int failCount = 0;
        for (Map<Long, Long> empId : empIds) {
            for (Long employeeId : empId.keySet()) {
                if (syncEmployee(employeeId, monitorNumber)) {
                    succCount++;
                } else {
                    failCount++;
                }
            }
        }
        Map<String, Object> countMap = new HashMap<>(2);
        countMap.put("succcount", succCount);
        countMap.put("failcount", failCount);
        saveMonitorDy(0, countMap, monitorNumber, status);
        return countMap;
    }

    /**
     * 同步一批人员（后台任务），监控保持进行中
     */
    public void syncData(int way, List<Map<Long, Long>> empIds, String monitorNumber) {
        loopSyncData(way, empIds, monitorNumber, "1");
    }

    /**
     * Copies the HR person and their employment rows into the salary rows of the same ids; a
     * person with no HR record fails and is logged.
     */
    private boolean syncEmployee(long employeeId, String monitorNumber) {
        QFilter idFilter = new QFilter("id", "=", employeeId);
        DynamicObject hrEmployee = new SWCDataServiceHelper(HRPI_EMPLOYEE).queryOne(EMPLOYEE_FIELDS, new QFilter[]{idFilter});
        if (hrEmployee == null) {
            saveFailLog(employeeId, monitorNumber, "destEntity " + HSBS_EMPLOYEE + "(id=" + employeeId + ", no HR record)");
            return false;
        }
        DynamicObject employee = copy(hrEmployee, employeeId, HSBS_EMPLOYEE, EMPLOYEE_FIELDS);
        new SWCDataServiceHelper(HSBS_EMPLOYEE).save(new DynamicObject[]{employee});
        DynamicObject[] hrEmpentrels = new SWCDataServiceHelper(HRPI_EMPENTREL).query("id," + EMPENTREL_FIELDS,
                new QFilter[]{new QFilter("employee.id", "=", employeeId)});
        for (DynamicObject hrEmpentrel : hrEmpentrels) {
            DynamicObject empentrel = copy(hrEmpentrel, hrEmpentrel.getLong("id"), HSBS_EMPENTREL, EMPENTREL_FIELDS);
            empentrel.set("employee", employee);
            new SWCDataServiceHelper(HSBS_EMPENTREL).save(new DynamicObject[]{empentrel});
        }
        return true;
    }

    private DynamicObject copy(DynamicObject source, long id, String entity, String fields) {
        DynamicObject target = new SWCDataServiceHelper(entity).generateDynamicObject(id, fields);
        for (String field : fields.split(",")) {
            target.set(field, source.get(field));
        }
        return target;
    }

    private void saveFailLog(long employeeId, String monitorNumber, String reason) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(HSBS_SYNCEMPLOYEEFAILLOG);
        DynamicObject failLog = helper.generateEmptyDynamicObject();
        failLog.set("batchnumber", monitorNumber);
        failLog.set("employee", employeeId);
        failLog.set("syncstatus", "F");
        failLog.set("syncdate", new Date());
        failLog.set("targetentity", HSBS_EMPLOYEE);
        failLog.set("sourceentity", HRPI_EMPLOYEE);
        failLog.set("syncfailurereason", reason);
        helper.save(new DynamicObject[]{failLog});
    }
}
