/*
 * Stand-in for the platform's parameter a bill form is shown with: the row to open and the
 * bill's status, which follows the form's status until set.
 */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private Object pkId;

    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    /** The bill status set, else the one of the form's status (add new, view, edit). */
    public BillOperationStatus getBillStatus() {
        if (billStatus == null && getStatus() != null) {
            return BillOperationStatus.valueOf(getStatus().name());
        }
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
