/*
 * Stand-in for the salary layer's condition operators: the display name that a condition row
 * shows (comparetype) and the operator value it stores (condition).
 */
package kd.swc.hsbp.common.enums;

public enum RuleOperatorEnum {

    EQUAL("等于", "="),

    NOT_EQUAL("不等于", "!="),

    GREATER("大于", ">"),

    GREATER_EQUAL("大于等于", ">="),

    LESS("小于", "<"),

    LESS_EQUAL("小于等于", "<="),

    IN("在列表中", "in"),

    NOT_IN("不在列表中", "not_in"),

    LIKE("包含", "like"),

    NOT_LIKE("不包含", "not_like"),

    IS_NULL("为空", "is_null"),

    IS_NOT_NULL("不为空", "is_not_null");

    private final String name;

    private final String value;

    RuleOperatorEnum(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The operator with this value, or null. */
    public static RuleOperatorEnum getEnum(String value) {
        for (RuleOperatorEnum operator : values()) {
            if (operator.value.equals(value)) {
                return operator;
            }
        }
        return null;
    }
}
