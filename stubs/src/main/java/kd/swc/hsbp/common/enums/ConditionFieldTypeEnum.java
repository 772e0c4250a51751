/*
 * Stand-in for the salary layer's condition field types, with the rules of a fetch condition:
 * which operators a field type takes, which kinds of value an operator and a field type take, and
 * which operators take several values. A person parameter fits only the person dimension ("0"), a
 * task parameter only the task dimension ("1"), and a calculation item only a fetch that runs in
 * the calculation.
 */
package kd.swc.hsbp.common.enums;

import static kd.swc.hsbp.common.enums.ConditionValueTypeEnum.TYPE_FIXED;
import static kd.swc.hsbp.common.enums.ConditionValueTypeEnum.TYPE_FTITEM;
import static kd.swc.hsbp.common.enums.ConditionValueTypeEnum.TYPE_PERSON;
import static kd.swc.hsbp.common.enums.ConditionValueTypeEnum.TYPE_SPITEM;
import static kd.swc.hsbp.common.enums.ConditionValueTypeEnum.TYPE_TASK;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.EQUAL;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.GREATER;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.GREATER_EQUAL;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.IN;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.IS_NOT_NULL;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.IS_NULL;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.LESS;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.LESS_EQUAL;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.LIKE;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.NOT_EQUAL;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.NOT_IN;
import static kd.swc.hsbp.common.enums.RuleOperatorEnum.NOT_LIKE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum ConditionFieldTypeEnum {

    TYPE_TEXT("String", Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, LIKE, NOT_LIKE, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED, TYPE_FTITEM, TYPE_SPITEM)),

    TYPE_NUM("BigDecimal", Arrays.asList(EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED, TYPE_FTITEM, TYPE_SPITEM)),

    TYPE_AMOUNT("Amount", Arrays.asList(EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED, TYPE_FTITEM, TYPE_SPITEM)),

    TYPE_DATE("Date", Arrays.asList(EQUAL, NOT_EQUAL, GREATER, GREATER_EQUAL, LESS, LESS_EQUAL, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED, TYPE_FTITEM, TYPE_SPITEM)),

    TYPE_ID("Id", Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED, TYPE_FTITEM)),

    TYPE_LONG("Long", Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED, TYPE_FTITEM)),

    TYPE_ENUM("Enum", Arrays.asList(EQUAL, NOT_EQUAL, IN, NOT_IN, IS_NULL, IS_NOT_NULL),
            Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED));

    private final String code;

    private final List<RuleOperatorEnum> operators;

    private final List<ConditionValueTypeEnum> valueTypes;

    ConditionFieldTypeEnum(String code, List<RuleOperatorEnum> operators, List<ConditionValueTypeEnum> valueTypes) {
        this.code = code;
        this.operators = operators;
        this.valueTypes = valueTypes;
    }

    public String getCode() {
        return code;
    }

    private static ConditionFieldTypeEnum getByCode(String code) {
        for (ConditionFieldTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    /** The operators a field of this type takes; none for an unknown type. */
    public static List<RuleOperatorEnum> getJudgeConditionByType(String fieldType) {
        ConditionFieldTypeEnum type = getByCode(fieldType);
        return type == null ? new ArrayList<>() : new ArrayList<>(type.operators);
    }

    /** The kinds of value a field of this type takes in that dimension and kind of fetch. */
    public static List<ConditionValueTypeEnum> getValueTypeByFieldType(String fieldType, String calingFetch, String dimensionality) {
        ConditionFieldTypeEnum type = getByCode(fieldType);
        return type == null ? new ArrayList<>() : fit(type.valueTypes, calingFetch, dimensionality);
    }

    /**
     * The kinds of value an operator takes in that dimension and kind of fetch: none for the null
     * tests, parameters and fixed values for a list or a text match, every kind for the others.
     */
    public static List<ConditionValueTypeEnum> getValueTypeByCondition(String compareType, String calingFetch, String dimensionality) {
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(compareType);
        if (operator == null || operator == IS_NULL || operator == IS_NOT_NULL) {
            return new ArrayList<>();
        }
        if (operator == IN || operator == NOT_IN) {
            return fit(Arrays.asList(TYPE_PERSON, TYPE_TASK, TYPE_FIXED), calingFetch, dimensionality);
        }
        if (operator == LIKE || operator == NOT_LIKE) {
            return fit(Arrays.asList(TYPE_FIXED), calingFetch, dimensionality);
        }
        return fit(Arrays.asList(ConditionValueTypeEnum.values()), calingFetch, dimensionality);
    }

    private static List<ConditionValueTypeEnum> fit(List<ConditionValueTypeEnum> valueTypes, String calingFetch, String dimensionality) {
        List<ConditionValueTypeEnum> fitting = new ArrayList<>();
        for (ConditionValueTypeEnum valueType : valueTypes) {
            if (valueType == TYPE_PERSON && !"0".equals(dimensionality)
                    || valueType == TYPE_TASK && !"1".equals(dimensionality)
                    || valueType == TYPE_SPITEM && !("true".equals(calingFetch) || "1".equals(calingFetch))) {
                continue;
            }
            fitting.add(valueType);
        }
        return fitting;
    }

    /** Whether the operator with this value takes several values. */
    public static boolean getMultiSelectByCompareType(String compareType) {
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(compareType);
        return operator == IN || operator == NOT_IN;
    }

    /** The display name of the operator with this value, or null. */
    public static String getCompareTypeByValue(String compareType) {
        RuleOperatorEnum operator = RuleOperatorEnum.getEnum(compareType);
        return operator == null ? null : operator.getName();
    }
}
