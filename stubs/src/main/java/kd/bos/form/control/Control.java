/*
 * Stand-in for the platform's control of a form: a key on a view, with the click listeners that
 * plug-ins add in registerListener and the host fires.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

public class Control {

    private String key;

    protected IFormView view;

    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** Host member: the listeners a click goes to. */
    public List<ClickListener> getClickListeners() {
        return clickListeners;
    }
}
