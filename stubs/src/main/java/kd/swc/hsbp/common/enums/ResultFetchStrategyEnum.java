/*
 * Stand-in for the salary layer's handling strategies of a salary-result fetch: how the results
 * of several calculations in the matched periods make one value (their sum, the latest, their
 * average), each with its code and display text.
 */
package kd.swc.hsbp.common.enums;

public enum ResultFetchStrategyEnum {

    SUM("0", "求和"),

    LATEST("1", "取最新值"),

    AVERAGE("2", "取平均值");

    private final String code;

    private final String desc;

    ResultFetchStrategyEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The display text of the strategy with this code, or null. */
    public static String getDesc(String code) {
        for (ResultFetchStrategyEnum strategy : values()) {
            if (strategy.code.equals(code)) {
                return strategy.desc;
            }
        }
        return null;
    }
}
