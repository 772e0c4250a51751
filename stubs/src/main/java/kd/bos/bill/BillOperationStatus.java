/*
 * Stand-in for the platform's status of a bill form's data.
 */
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, AUDIT
}
