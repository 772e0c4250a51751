/*
 * Stand-in for the HR history task's event args of one step of a version effect run.
 */
package kd.hr.hbp.common.model.history.task;

public class HisEffectBeforeTransactionArgs {

    private final HisVersionEffectTaskParam taskParam;

    public HisEffectBeforeTransactionArgs(HisVersionEffectTaskParam taskParam) {
        this.taskParam = taskParam;
    }

    public HisVersionEffectTaskParam getTaskParam() {
        return taskParam;
    }
}
