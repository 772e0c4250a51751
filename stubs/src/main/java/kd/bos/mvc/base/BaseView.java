/*
 * Stand-in for the platform's base form view (the host's FormView extends it): a form loads a
 * record by its primary key and takes an operation and bill status.
 */
package kd.bos.mvc.base;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;

public abstract class BaseView {

    public abstract void load(Object pk);

    public abstract void setStatus(OperationStatus status);

    public abstract void setBillStatus(BillOperationStatus status);
}
