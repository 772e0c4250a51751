/*
 * Stand-in for the platform's field control.
 */
package kd.bos.form.field;

import kd.bos.form.control.Control;
import standin.FormView;

public class FieldEdit extends Control {

    public void setMustInput(boolean mustInput) {
        ((FormView) view).state("mustinput", getKey(), mustInput);
    }
}
