/*
 * Stand-in for the platform's filter grid: the entity it filters, the fields it offers and their
 * columns, and the condition it holds (its state).
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.CompareTypeDto;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterCondition;

import standin.FormView;
import standin.Meta;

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

    /**
     * The columns set, or one a field offered, each with its field name and, from the filtered
     * entity's metadata, its caption, its type and every compare type.
     */
    public List<Map<String, Object>> getFilterColumns() {
        if (filterColumns == null) {
            filterColumns = new ArrayList<>();
            Meta meta = entityNumber == null ? null : Meta.of(entityNumber);
            for (String key : filterFieldKeys) {
                Map<String, Object> column = new LinkedHashMap<>();
                column.put("fieldName", key);
                if (meta != null && meta.getFieldType(key) != null) {
                    column.put("fieldCaption", meta.getFieldCaption(key));
                    column.put("type", meta.getFieldType(key));
                    List<CompareTypeDto> compareTypes = new ArrayList<>();
                    for (CompareTypeEnum compareType : CompareTypeEnum.values()) {
                        compareTypes.add(new CompareTypeDto(compareType.getId()));
                    }
                    column.put("compareTypes", compareTypes);
                }
                filterColumns.add(column);
            }
        }
        return filterColumns;
    }

    /** Sets the columns; each is logged with its caption and compare types. */
    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
        for (Map<String, Object> column : filterColumns) {
            FormView.log("filtercolumn " + getKey() + " " + (column == null ? null
                    : column.get("fieldName") + " " + column.get("fieldCaption") + " " + column.get("compareTypes")));
        }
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
