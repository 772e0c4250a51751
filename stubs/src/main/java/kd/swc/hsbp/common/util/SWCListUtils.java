/*
 * Stand-in for the salary layer's null-safe list helpers.
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;

public class SWCListUtils {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
