/*
 * Stand-in for the platform's event of a countdown's end.
 */
package kd.bos.ext.form.control.events;

import java.util.EventObject;

public class CountDownEvent extends EventObject {

    public CountDownEvent(Object source) {
        super(source);
    }
}
