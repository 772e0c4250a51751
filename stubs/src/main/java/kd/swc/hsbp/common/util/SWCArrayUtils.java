/*
 * Stand-in for the salary layer's null-safe array helpers.
 */
package kd.swc.hsbp.common.util;

public class SWCArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
