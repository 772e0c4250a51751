/*
 * Stand-in for the platform's container (panel) control: collapsed or expanded, logged.
 */
package kd.bos.form.container;

import kd.bos.form.control.Control;
import standin.FormView;

public class Container extends Control {

    public void setCollapse(boolean collapse) {
        FormView.log("collapse " + getKey() + " " + collapse);
    }
}
