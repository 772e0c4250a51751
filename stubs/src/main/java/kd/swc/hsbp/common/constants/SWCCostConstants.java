/*
 * Stand-in for the salary layer's cost constants: the ids of the cost types (employee, salary
 * file item, salary file).
 */
package kd.swc.hsbp.common.constants;

public interface SWCCostConstants {

    Long COST_TYPE_EMP = 1L;

    Long COST_TYPE_SALARYFILEITEM = 2L;

    Long COST_TYPE_SALARYFILE = 3L;
}
