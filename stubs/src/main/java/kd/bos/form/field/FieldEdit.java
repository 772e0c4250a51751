/*
 * Stand-in for the platform's field control: its required, visible and (per entry row) enabled
 * states, kept and logged by the view, and its tips (logged).
 */
package kd.bos.form.field;

import kd.bos.entity.Tips;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import standin.FormView;

public class FieldEdit extends Control implements TipsSupport {

    public String getFieldKey() {
        return getKey();
    }

    public void setMustInput(boolean mustInput) {
        ((FormView) view).state("mustinput", getKey(), mustInput);
    }

    @Override
    public void addTips(Tips tips) {
        FormView.log("tips " + getKey() + " " + tips.getContent());
    }

    public void setVisible(String ctlKey, boolean visible) {
        ((FormView) view).state("visible", getKey(), visible);
    }

    /** Enables or locks the field in one entry row. */
    public void setEnable(String ctlKey, boolean enable, int row) {
        ((FormView) view).setEnable(enable, row, getKey());
    }
}
