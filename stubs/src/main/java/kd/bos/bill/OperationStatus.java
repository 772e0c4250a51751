/*
 * Stand-in for the platform's status a form is opened in, with its number.
 */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}
