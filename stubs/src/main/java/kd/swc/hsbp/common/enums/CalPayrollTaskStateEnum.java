/*
 * Stand-in for the salary layer's payroll task states, with the taskstatus code of
 * hsas_calpayrolltask rows in that state (approved "8", discarded "9").
 */
package kd.swc.hsbp.common.enums;

public enum CalPayrollTaskStateEnum {

    APPROVALED("8"),

    DISUSED("9");

    private final String code;

    CalPayrollTaskStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
