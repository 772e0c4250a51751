/*
 * Stand-in for the platform's control that can show tips.
 */
package kd.bos.form;

public interface TipsSupport {
}
