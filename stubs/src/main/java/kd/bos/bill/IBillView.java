/*
 * Stand-in for the platform's view of a bill (edit) form.
 */
package kd.bos.bill;

import kd.bos.form.IFormView;

public interface IBillView extends IFormView {

    void setBillStatus(BillOperationStatus status);
}
