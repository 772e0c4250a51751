/*
 * Stand-in for the salary layer's item data helper: the rounding mode of a rounding rule, the
 * hsbs_dataround row whose "roundingmode" names a java.math.RoundingMode (half up when the row or
 * its mode is missing).
 */
package kd.swc.hsbp.business.item.utils;

import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class ItemDataUtils {

    public static RoundingMode getRoundingMode(long roundId) {
        DynamicObject round = Store.load("hsbs_dataround", roundId);
        String mode = round == null ? null : round.getString("roundingmode");
        return mode == null || mode.isEmpty() ? RoundingMode.HALF_UP : RoundingMode.valueOf(mode);
    }
}
