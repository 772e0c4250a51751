/*
 * Stand-in for the salary layer's proration helper: date arithmetic only.
 */
package kd.swc.hsbp.business.proration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HandleProrationHelper {

    /** The same day at the given time ("HH:mm:ss"); null stays null. */
    public static Date replaceDateTime(Date date, String time) {
        if (date == null) {
            return null;
        }
        try {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day + " " + time);
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
