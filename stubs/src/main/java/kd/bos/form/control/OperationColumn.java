/*
 * Stand-in for the platform's operation column of an entry grid: a column of row action links.
 */
package kd.bos.form.control;

public class OperationColumn extends Control {
}
