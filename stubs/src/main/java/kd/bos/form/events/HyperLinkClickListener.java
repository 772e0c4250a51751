/*
 * Stand-in for the platform's listener of hyperlink clicks.
 */
package kd.bos.form.events;

public interface HyperLinkClickListener {

    void hyperLinkClick(HyperLinkClickEvent evt);
}
