/*
 * Stand-in for the platform's filter grid: the entity it filters, the fields it offers and their
 * columns, and the condition it holds (its state).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private String entityNumber;

    private List<String> filterFieldKeys = new ArrayList<>();

    private List<Map<String, Object>> filterColumns;

    private final FilterGridState filterGridState = new FilterGridState();

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setFilterFieldKeys(List<String> filterFieldKeys) {
        this.filterFieldKeys = filterFieldKeys;
    }

    /** The columns set, or one a field offered, each with its field name. */
    public List<Map<String, Object>> getFilterColumns() {
        if (filterColumns == null) {
            filterColumns = new ArrayList<>();
            for (String key : filterFieldKeys) {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", key);
                filterColumns.add(column);
            }
        }
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    /** Shows the condition in the grid: it becomes the grid's state. */
    public void SetValue(FilterCondition condition) {
        filterGridState.setState(condition);
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    /** The condition the grid holds. */
    public static class FilterGridState {

        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }

        public void setState(FilterCondition filterCondition) {
            this.filterCondition = filterCondition;
        }
    }
}
