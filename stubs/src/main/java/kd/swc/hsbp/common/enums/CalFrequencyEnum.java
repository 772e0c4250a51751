/*
 * Stand-in for the salary layer's calculation frequencies; a frequency's "type" holds the name.
 */
package kd.swc.hsbp.common.enums;

public enum CalFrequencyEnum {
    YEAR, HALF_YEAR, SEASON, MONTH, HALF_MONTH, BIWEEKLY, WEEK, DAY, OTHER
}
