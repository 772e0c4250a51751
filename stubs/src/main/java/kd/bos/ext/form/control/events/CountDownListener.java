/*
 * Stand-in for the platform's listener of a countdown's end.
 */
package kd.bos.ext.form.control.events;

public interface CountDownListener {

    void onCountDownEnd(CountDownEvent evt);
}
