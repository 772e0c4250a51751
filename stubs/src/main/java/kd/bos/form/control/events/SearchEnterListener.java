/*
 * Stand-in for the platform's listener of a search box's enter.
 */
package kd.bos.form.control.events;

public interface SearchEnterListener {

    default void search(SearchEnterEvent evt) {
    }
}
