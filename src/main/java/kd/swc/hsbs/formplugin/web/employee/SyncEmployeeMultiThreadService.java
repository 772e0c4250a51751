/*
 * Splits a list of employee id maps into batches and submits each batch to the shared SWC thread
 * pool as a SyncEmployeeDataTask. Each task gets the caller's request and operation contexts. The
 * call then blocks until every future completes. The values the futures return are not used, and
 * the first task failure is rethrown as a KDBizException carrying the full stack trace. The object
 * holds no fields, and the monitorNumber given to the constructor is not stored.
 */
package kd.swc.hsbs.formplugin.web.employee;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.ext.hrswc.thread.SWCThreadExecutorService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.enums.SWCUnifiedTaskTypeEnum;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * 同步人员多线程服务
 */
public class SyncEmployeeMultiThreadService {
    protected static final Log logger = LogFactory.getLog(SyncEmployeeMultiThreadService.class);
    public static final int DEFAULT_SIZE = 20000;
    /**
     * 数据量超过上限时的分批数
     */
    private static final int BATCH_COUNT = 3;

    private SyncEmployeeMultiThreadService() {
    }

    public SyncEmployeeMultiThreadService(String monitorNumber) {

    }

    /**
     * 分批次同步数据
     *
     * @param way           路径
     * @param empIds        人员
     * @param monitorNumber 监控编号
     */
    public void syncData(int way, List<Map<Long, Long>> empIds, String monitorNumber) throws Exception {
        //分批同步
        logger.info("SyncEmployeeMultiThreadService.syncData...DEFAULT_SIZE={}", DEFAULT_SIZE);
        int batchSize = DEFAULT_SIZE;
        int total = empIds.size();
        // Up to 60000 items, batches hold 20000, giving at most three. Above that, the size
        // becomes total/3+1: 90000 gives 30001, split into batches of 30001, 30001 and 29998, so
        // there are always three batches.
        final int uplimit = 3 * DEFAULT_SIZE;
        if (total > uplimit) {
            batchSize = total / BATCH_COUNT + 1;
        }
        logger.info("SyncEmployeeMultiThreadService.syncData...batchSize={}", batchSize);
        // partition gives views of empIds, and an empty list gives no batches and no tasks.
        List<List<Map<Long, Long>>> subList = Lists.partition(empIds, batchSize);
        logger.info("SyncEmployeeMultiThreadService.syncData...empIds.size()={}", empIds.size());
        logger.info("SyncEmployeeMultiThreadService.syncData...subList.size()={}", subList.size());
        //异步执行:线程池
        List<Future<Map>> futureList = new ArrayList<Future<Map>>(subList.size());
        for (int index = 0; index < subList.size(); index++) {
            List<Map<Long, Long>> empList = subList.get(index);
            SyncEmployeeDataTask task = new SyncEmployeeDataTask(way, empList, monitorNumber);
            Future<Map> future = SWCThreadExecutorService.submit(task,
                    SWCUnifiedTaskTypeEnum.SWC_HSAS_PERSONSYNCTASK,
                    RequestContext.get(), OperationContext.get());
            futureList.add(future);
        }
        //等待线程结束
        try {
            for (Future<Map> future : futureList) {
                // Futures are awaited in the order they were submitted, and waiting stops at the
                // first one whose task threw; InterruptedException passes out through the method's
                // throws clause.
                future.get();
            }
        } catch (ExecutionException e) {
            logger.error("SyncEmployeeMultiThreadService_syncData_error", e);
            throw new KDBizException(ExceptionUtils.getFullStackTrace(e));
        }
    }

}
