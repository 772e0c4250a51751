/*
 * Stand-in for the platform's interface of bill form plug-ins; the plug-ins that declare it take
 * the form events of AbstractFormPlugin.
 */
package kd.bos.bill;

public interface IBillPlugin {
}
