/*
 * Stand-in for the HR import service's utilities: the cache key of a task's entry.
 */
package kd.hr.hies.common.util;

import kd.hr.hies.common.constant.ImportCacheKeyType;

public final class MethodUtil {

    private MethodUtil() {
    }

    public static String getTaskCachePath(String taskId, ImportCacheKeyType type, String name) {
        return taskId + "/" + type.name().toLowerCase() + "/" + name;
    }
}
