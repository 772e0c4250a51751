/*
 * Stand-in for the platform's label control.
 */
package kd.bos.form.control;

import standin.FormView;

public class Label extends Control {

    public void setText(String text) {
        ((FormView) view).log("text " + getKey() + " " + text);
    }
}
