/*
 * Stand-in for the platform's row of a filter condition: brackets, field, compare type, values
 * and the logic joining it to the next row.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one filter row as plain fields without checks; both brackets start as empty strings and
 * the value list starts empty.
 */
public class SimpleFilterRow {

    private String leftBracket = "";

    private String fieldName;

    private String compareType;

    private List<Object> value = new ArrayList<>();

    private String rightBracket = "";

    private String logic;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getCompareType() {
        return compareType;
    }

    public void setCompareType(String compareType) {
        this.compareType = compareType;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }
}
