/*
 * Stand-in for the salary layer's base of scheduled business tasks.
 */
package kd.swc.hsbp.business.schedule;

public abstract class SwcBizAbstractTask {
}
