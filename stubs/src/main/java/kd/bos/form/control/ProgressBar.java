/*
 * Stand-in for the platform's progress bar; it keeps its listeners, which the host fires on each
 * tick.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    /** Host member: one tick of the bar. */
    public void tick() {
        ProgressEvent event = new ProgressEvent(this);
        listeners.forEach(listener -> listener.onProgress(event));
    }
}
