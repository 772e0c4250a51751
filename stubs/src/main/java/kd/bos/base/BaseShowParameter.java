/*
 * Stand-in for the platform's parameter a base data form is shown with.
 */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}
