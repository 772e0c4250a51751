/*
 * Stand-in for the platform's HTML control: the content it shows, logged.
 */
package kd.bos.form.control;

import standin.FormView;

public class Html extends Control {

    /** (sic) the platform's spelling. */
    public void setConent(String content) {
        FormView.log("html " + getKey() + " " + content);
    }
}
