/*
 * Stand-in for the salary layer's entry of a tips settings form.
 */
package kd.swc.hsbp.business.tips;

public class TipsInfo {
}
