/*
 * Stand-in for the platform's decimal field control.
 */
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
