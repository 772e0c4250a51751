/*
 * Stand-in for the salary layer's condition logic types of a fetch configuration: AND ("1"), OR
 * ("2") and a custom expression ("3"). The word is the token kept in the stored logic code, the
 * desc the text shown to the user.
 */
package kd.swc.hsbp.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum ConditionLogicTypeEnum {

    AND("1", "AND", new MultiLangEnumBridge("并且", "ConditionLogicTypeEnum_0", "swc-hsbp-common")),
    OR("2", "OR", new MultiLangEnumBridge("或者", "ConditionLogicTypeEnum_1", "swc-hsbp-common")),
    CUST("3", "", new MultiLangEnumBridge("自定义", "ConditionLogicTypeEnum_2", "swc-hsbp-common"));

    private final String code;

    private final String word;

    private final MultiLangEnumBridge name;

    ConditionLogicTypeEnum(String code, String word, MultiLangEnumBridge name) {
        this.code = code;
        this.word = word;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getWord() {
        return word;
    }

    public String getDesc() {
        return name.getLocaleString().getLocaleValue();
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public static ConditionLogicTypeEnum getByCode(String code) {
        for (ConditionLogicTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
