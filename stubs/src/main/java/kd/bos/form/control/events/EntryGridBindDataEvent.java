/*
 * Stand-in for the platform's event of an entry grid binding its rows.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class EntryGridBindDataEvent extends EventObject {

    public EntryGridBindDataEvent(Object source) {
        super(source);
    }
}
