/*
 * Stand-in for the HR import framework's event before the imported records run through their
 * operations: the option of each operation, by operation key (null when the import has none).
 */
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;

public class BeforeCallOperationEventArgs {

    private final Map<String, OperateOption> operateOptions;

    public BeforeCallOperationEventArgs(Map<String, OperateOption> operateOptions) {
        this.operateOptions = operateOptions;
    }

    public Map<String, OperateOption> getOperateOptions() {
        return operateOptions;
    }
}
