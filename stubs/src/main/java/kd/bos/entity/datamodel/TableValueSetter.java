/*
 * Stand-in for the platform's batch of entry row values: named fields, each row a value a field.
 */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();

    private final List<Map<String, Object>> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        for (String field : fields) {
            addField(field);
        }
    }

    /** Adds a field, with its values of the first rows. */
    public void addField(String field, Object... values) {
        if (!fields.contains(field)) {
            fields.add(field);
        }
        for (int i = 0; i < values.length; i++) {
            row(i).put(field, values[i]);
        }
    }

    /** Adds a row: a value a field, in the fields' order. */
    public void addRow(Object... values) {
        Map<String, Object> row = row(rows.size());
        for (int i = 0; i < values.length && i < fields.size(); i++) {
            row.put(fields.get(i), values[i]);
        }
    }

    public void set(String field, Object value, int rowIndex) {
        addField(field);
        row(rowIndex).put(field, value);
    }

    private Map<String, Object> row(int index) {
        while (rows.size() <= index) {
            rows.add(new LinkedHashMap<>());
        }
        return rows.get(index);
    }

    public int getCount() {
        return rows.size();
    }

    /** Host member: the rows, each field to its value. */
    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
