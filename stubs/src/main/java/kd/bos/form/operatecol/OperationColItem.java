/*
 * Stand-in for the platform's action link of an operation column in one row.
 */
package kd.bos.form.operatecol;

public class OperationColItem {

    private final String operationKey;

    private boolean visible = true;

    public OperationColItem(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
