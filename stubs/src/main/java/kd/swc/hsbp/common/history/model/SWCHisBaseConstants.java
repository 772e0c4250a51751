/*
 * Stand-in for the salary layer's history constants: the data statuses of valid versions (pending
 * effect "0", in effect "1", expired "2"; "-3" is a temporary version).
 */
package kd.swc.hsbp.common.history.model;

import java.util.Arrays;
import java.util.List;

public final class SWCHisBaseConstants {

    private SWCHisBaseConstants() {
    }

    public static List<String> getValidStatus() {
        return Arrays.asList("0", "1", "2");
    }
}
