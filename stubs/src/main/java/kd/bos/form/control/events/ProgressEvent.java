/*
 * Stand-in for the platform's event of a progress bar tick; its source is the bar.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {

    public ProgressEvent(Object source) {
        super(source);
    }
}
