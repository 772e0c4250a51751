/*
 * Stand-in for the HR layer's date formatting by field: a date in the display format of an
 * entity's date field (the stand-in's date fields all show yyyy-MM-dd).
 */
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String field, Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
