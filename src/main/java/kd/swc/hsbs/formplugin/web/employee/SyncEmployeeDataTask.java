/*
 * Wraps one sync batch as a Callable for an executor. call passes way, the id list and the monitor
 * number to a new SyncEmployeeHelper and never throws: it returns "success" as "true", or "false"
 * together with the exception message under "error".
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbs.business.employee.SyncEmployeeHelper;

/**
 * 同步员工数据job
 */
public class SyncEmployeeDataTask implements Callable<Map> {

    protected static final Log logger = LogFactory.getLog(SyncEmployeeDataTask.class);

    private final int way;
    private final List<Map<Long, Long>> empList;
    private final String monitorNumber;

    public SyncEmployeeDataTask(final int way, final List<Map<Long, Long>> empList,
                                final String monitorNumber) {
        this.way = way;
        this.empList = empList;
        this.monitorNumber = monitorNumber;
    }

    @Override
    public Map call() {
        Map result = new HashMap<>(16);
        try {
            logger.info("SyncPersonDataTask.syncData.....begin...{}...{}", monitorNumber, empList.size());
            SyncEmployeeHelper syncEmployeeHelper = new SyncEmployeeHelper();
            syncEmployeeHelper.syncData(way, empList, monitorNumber);
            // The end log reads the first entry, so an empty list throws inside the try block and
            // is reported as a failure.
            logger.info("SyncPersonDataTask.syncData.....end...{}...{}", monitorNumber, empList.get(0).toString());
            result.put("success", "true");
        } catch (Exception e) {
            logger.error(e);
            result.put("success", "false");
            result.put("error", e.getMessage());
        }
        return result;
    }


}
