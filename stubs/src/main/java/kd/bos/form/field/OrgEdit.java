/*
 * Stand-in for the platform's organisation field control: a reference field of organisations.
 */
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
