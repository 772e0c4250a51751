/*
 * Stand-in for the platform's event before a list's filter panel opens a reference picker: the
 * picker's filters and custom params.
 */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class BeforeFilterF7SelectEvent {

    private final String fieldName;

    private final List<QFilter> qfilters = new ArrayList<>();

    private final List<QFilter> customQFilters = new ArrayList<>();

    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public BeforeFilterF7SelectEvent(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }

    public void addCustomQFilter(QFilter filter) {
        customQFilters.add(filter);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void addCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
