/*
 * Stand-in for the platform's proxy of the client side of a view: the entry grids' focus and
 * selected rows, and control methods called on the client. standin.FormView gives it as a service.
 */
package kd.bos.form;

import kd.bos.form.control.EntryState;

public interface IClientViewProxy {

    EntryState getEntryState(String entryKey);

    void invokeControlMethod(String key, String methodName, Object... args);
}
