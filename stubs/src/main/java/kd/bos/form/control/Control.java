/*
 * Stand-in for the platform's control of a form: a key on a view.
 */
package kd.bos.form.control;

import kd.bos.form.IFormView;

public class Control {

    private String key;

    protected IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
