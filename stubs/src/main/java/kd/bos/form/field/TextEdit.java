/*
 * Stand-in for the platform's text field control.
 */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
