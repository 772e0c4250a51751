/*
 * Stand-in for the platform's array helpers; commons-lang does the work.
 */
package kd.bos.dataentity.utils;

public class ArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return org.apache.commons.lang.ArrayUtils.isEmpty(array);
    }

    public static boolean isNotEmpty(Object[] array) {
        return !isEmpty(array);
    }
}
