/*
 * Stand-in for the platform's toolbar: it keeps the item click listeners that the host fires.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ItemClickListener;

public class Toolbar extends Control {

    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    /** Host member: the listeners an item click goes to. */
    public List<ItemClickListener> getItemClickListeners() {
        return itemClickListeners;
    }
}
