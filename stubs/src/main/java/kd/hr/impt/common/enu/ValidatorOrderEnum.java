/*
 * Stand-in for the HR import framework's order of a validator: before or after the framework's
 * own checks.
 */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {

    BEFORE,

    AFTER
}
