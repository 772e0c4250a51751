/*
 * Stand-in for the salary layer's calculation-table transfer helper, on the store. A transfer
 * trigger's calculation statuses are the hsas_transtrigger rows (trastrigger, calstatus). A run
 * takes the oldest waiting (transtatus "0") hsas_caltabletranstask and marks it running ("1").
 */
package kd.swc.hsbp.business.trans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.FormView;
import standin.Store;

public class TransCaltableCommonHelper {

    /** The transfer tables are entities of this app, so a scheme number starts with its id. */
    private static final String SCH_NUMBER_PRE = "hsas_";

    public static String getSchNumberPre() {
        return SCH_NUMBER_PRE;
    }

    /** The calculation person statuses that the trigger transfers. */
    public static List<String> getStatusByTrastrigger(String trastrigger) {
        List<String> statuses = new ArrayList<>();
        Store.query("hsas_transtrigger", Arrays.asList(new QFilter("trastrigger", "=", trastrigger)))
                .forEach(row -> statuses.add(row.getString("calstatus")));
        return statuses;
    }

    /** Starts one run: the oldest waiting task becomes running; none waiting, nothing runs. */
    public static void startExcute() {
        List<DynamicObject> waiting = Store.query("hsas_caltabletranstask", Arrays.asList(new QFilter("transtatus", "=", "0")));
        if (waiting.isEmpty()) {
            return;
        }
        DynamicObject task = waiting.get(0);
        task.set("transtatus", "1");
        Store.save(task);
        FormView.log("transfer run " + task.getPkValue());
    }
}
