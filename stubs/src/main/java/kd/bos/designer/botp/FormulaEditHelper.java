/*
 * Stand-in for the platform's formula editor helper. insertExpression puts the text at the caret
 * of a text field; the stand-in has no caret, so the text goes at the end of the field's value,
 * set through the model (which fires its property change).
 */
package kd.bos.designer.botp;

import kd.bos.form.IFormView;

public class FormulaEditHelper {

    public static void insertExpression(IFormView view, String buttonKey, String textKey, String text) {
        String value = view.getModel().getDataEntity().getString(textKey);
        String current = value == null ? "" : value;
        view.getModel().setValue(textKey, current.isEmpty() || current.endsWith(" ") ? current + text : current + " " + text);
    }
}
