/*
 * Stand-in for the platform's listener of a progress bar's ticks.
 */
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent evt);
}
