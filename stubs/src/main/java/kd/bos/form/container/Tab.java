/*
 * Stand-in for the platform's tab: it shows a page (logged) and keeps the tab select listeners
 * that the host fires.
 */
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import standin.FormView;

public class Tab extends Control {

    private final List<TabSelectListener> tabSelectListeners = new ArrayList<>();

    public void addTabSelectListener(TabSelectListener listener) {
        tabSelectListeners.add(listener);
    }

    /** Host member: the listeners a tab selection goes to. */
    public List<TabSelectListener> getTabSelectListeners() {
        return tabSelectListeners;
    }

    /** Shows the page; the client then reports it selected, as the user's selection does. */
    public void activeTab(String tabKey) {
        FormView.log("tab " + getKey() + " " + tabKey);
        TabSelectEvent event = new TabSelectEvent(this, tabKey);
        tabSelectListeners.forEach(listener -> listener.tabSelected(event));
    }
}
