/*
 * Stand-in for the platform's action link of an operation column in one row; hiding it is logged.
 */
package kd.bos.form.operatecol;

import standin.FormView;

public class OperationColItem {

    private final String operationKey;

    private final String row;

    public OperationColItem(String operationKey, String row) {
        this.operationKey = operationKey;
        this.row = row;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setVisible(boolean visible) {
        FormView.log("visible " + operationKey + " " + row + " " + visible);
    }
}
