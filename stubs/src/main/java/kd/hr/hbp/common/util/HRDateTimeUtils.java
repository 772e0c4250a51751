/*
 * Stand-in for the HR layer's date utilities. "Now" is the system clock, unless the store holds a
 * standin_clock row whose "now" (yyyy-MM-dd HH:mm:ss) a script gave, so that runs repeat.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class HRDateTimeUtils {

    public static Date getNowDate() {
        List<DynamicObject> clocks = Store.query("standin_clock", List.of());
        if (clocks.isEmpty()) {
            return new Date();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(clocks.get(0).getString("now"));
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
