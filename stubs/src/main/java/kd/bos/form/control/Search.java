/*
 * Stand-in for the platform's search box: it keeps the enter listeners that the host fires.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public void addEnterListener(SearchEnterListener listener) {
        enterListeners.add(listener);
    }

    /** Host member: the listeners an enter goes to. */
    public List<SearchEnterListener> getEnterListeners() {
        return enterListeners;
    }
}
