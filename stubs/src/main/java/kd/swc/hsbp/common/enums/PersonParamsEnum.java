/*
 * Stand-in for the salary layer's parameters that a fetch condition compares with: the person
 * parameters of a calculation object (employee, salary file, natural person) and the task
 * parameter of a calculation task, each with its code and display text.
 */
package kd.swc.hsbp.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum PersonParamsEnum {

    PARAM_EMPLOYEE("employee", "员工"),

    PARAM_SALARYFILE("salaryfile", "薪资档案"),

    PARAM_PERSON("person", "自然人"),

    PARAM_TASK("caltask", "核算任务");

    private final String code;

    private final String desc;

    PersonParamsEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The person parameters: all but the task parameter. */
    public static List<PersonParamsEnum> getPersonParams() {
        List<PersonParamsEnum> params = new ArrayList<>();
        for (PersonParamsEnum param : values()) {
            if (param != PARAM_TASK) {
                params.add(param);
            }
        }
        return params;
    }
}
