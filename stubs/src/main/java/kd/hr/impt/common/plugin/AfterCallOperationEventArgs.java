/*
 * Stand-in for the HR import framework's event after the imported records ran through their
 * operation: the import's extra params (JSON text), the operation result and the records.
 */
package kd.hr.impt.common.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class AfterCallOperationEventArgs {

    private final String extParams;

    private final OperationResult result;

    private final DynamicObject[] dynamicObjects;

    public AfterCallOperationEventArgs(String extParams, OperationResult result, DynamicObject[] dynamicObjects) {
        this.extParams = extParams;
        this.result = result;
        this.dynamicObjects = dynamicObjects;
    }

    public String getExtParams() {
        return extParams;
    }

    public OperationResult getResult() {
        return result;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }
}
