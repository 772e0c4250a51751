/*
 * Stand-in for the salary layer's calculation-step page helper, which opens a list as a drawer of
 * a calculation-step page. The stand-in host has no such pages, so the list opens as its show
 * parameter says.
 */
package kd.swc.hsbp.business.calstep;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class CalStepHelper {

    public static void setPageDrawer(IFormView view, FormShowParameter parameter) {
    }
}
