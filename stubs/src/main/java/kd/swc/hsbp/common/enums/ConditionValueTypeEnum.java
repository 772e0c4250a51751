/*
 * Stand-in for the salary layer's kinds of condition value: a person parameter, a task parameter,
 * a fixed value, a fetch item or a calculation item, each with its code and display text.
 */
package kd.swc.hsbp.common.enums;

public enum ConditionValueTypeEnum {

    TYPE_PERSON("1", "人员参数"),

    TYPE_TASK("2", "任务参数"),

    TYPE_FIXED("3", "固定值"),

    TYPE_FTITEM("4", "取数项目"),

    TYPE_SPITEM("5", "计算项目");

    private final String code;

    private final String desc;

    ConditionValueTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The value type with this code, or null. */
    public static ConditionValueTypeEnum getEnumByCode(String code) {
        for (ConditionValueTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** The display text of the value type with this code, or null. */
    public static String getDesc(String code) {
        ConditionValueTypeEnum type = getEnumByCode(code);
        return type == null ? null : type.desc;
    }
}
