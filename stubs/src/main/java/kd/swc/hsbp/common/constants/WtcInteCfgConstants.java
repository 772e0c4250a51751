/*
 * Stand-in for the salary layer's constants of the time-attendance integration parameter: the
 * values of its matching scheme field (scheme one, scheme three).
 */
package kd.swc.hsbp.common.constants;

public interface WtcInteCfgConstants {

    Integer FIELD_SCHEME_ONE = 1;

    Integer FIELD_SCHEME_THREE = 3;
}
