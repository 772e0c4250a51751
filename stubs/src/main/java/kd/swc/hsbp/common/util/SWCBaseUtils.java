/*
 * Stand-in for the salary layer's base utilities: the end date of a version that never ends.
 */
package kd.swc.hsbp.common.util;

import java.util.Date;
import java.util.GregorianCalendar;

public final class SWCBaseUtils {

    private SWCBaseUtils() {
    }

    public static Date getMaxLoseEffectDate() {
        return new GregorianCalendar(2999, 11, 31).getTime();
    }
}
