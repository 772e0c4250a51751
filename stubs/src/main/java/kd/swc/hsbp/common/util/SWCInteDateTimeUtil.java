/*
 * Stand-in for the salary layer's date display helper: a date as the user sees it, "yyyy-MM-dd".
 */
package kd.swc.hsbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SWCInteDateTimeUtil {

    public static String formateDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
