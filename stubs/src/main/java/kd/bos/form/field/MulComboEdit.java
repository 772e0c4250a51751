/*
 * Stand-in for the platform's multi-select combo field control: a combo whose value holds several
 * item values (kept as ",A,B,"); its items can be replaced (logged).
 */
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
