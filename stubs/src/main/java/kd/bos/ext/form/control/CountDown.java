/*
 * Stand-in for the platform's countdown control: its duration (logged) and the listeners of its
 * end, which the runner's countdown command fires.
 */
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;
import standin.FormView;

public class CountDown extends Control {

    private final List<CountDownListener> listeners = new ArrayList<>();

    public void setDuration(int seconds) {
        FormView.log("countdown " + getKey() + " " + seconds);
    }

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    /** Host member: the countdown ends. */
    public void end() {
        CountDownEvent event = new CountDownEvent(this);
        listeners.forEach(listener -> listener.onCountDownEnd(event));
    }
}
