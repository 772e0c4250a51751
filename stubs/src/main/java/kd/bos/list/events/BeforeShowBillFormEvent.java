/*
 * Stand-in for the platform's event before a list shows a row's bill form.
 */
package kd.bos.list.events;

import java.util.EventObject;

public class BeforeShowBillFormEvent extends EventObject {

    public BeforeShowBillFormEvent(Object source) {
        super(source);
    }
}
