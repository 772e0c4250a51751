/*
 * Stand-in for the platform's listener of an entry grid binding its rows.
 */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {

    void entryGridBindData(EntryGridBindDataEvent event);
}
