/*
 * Stand-in for the platform's grid of a list form; whether it shows the row checkboxes is logged.
 */
package kd.bos.list;

import kd.bos.form.control.Control;
import standin.FormView;

public class ListGridView extends Control {

    public void setShowSelCheckbox(boolean showSelCheckbox) {
        FormView.log("selcheckbox " + getKey() + " " + showSelCheckbox);
    }
}
