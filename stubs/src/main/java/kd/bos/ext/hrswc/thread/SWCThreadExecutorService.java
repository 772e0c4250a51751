/*
 * Stand-in for the salary layer's thread pools: the stand-in host runs each task at once, in the
 * caller's thread, so that its results show in the next command's output.
 */
package kd.bos.ext.hrswc.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.swc.hsbp.common.enums.SWCUnifiedTaskTypeEnum;

public class SWCThreadExecutorService {

    public static void execute(Runnable task, SWCUnifiedTaskTypeEnum taskType, RequestContext requestContext,
            OperationContext operationContext) {
        task.run();
    }

    public static <T> Future<T> submit(Callable<T> task, SWCUnifiedTaskTypeEnum taskType, RequestContext requestContext,
            OperationContext operationContext) {
        FutureTask<T> future = new FutureTask<>(task);
        future.run();
        return future;
    }
}
