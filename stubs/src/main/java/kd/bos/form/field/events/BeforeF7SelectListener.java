/*
 * Stand-in for the platform's listener of a reference field's picker opening.
 */
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
