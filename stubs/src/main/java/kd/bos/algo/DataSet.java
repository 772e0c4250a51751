/*
 * Stand-in for the platform's data set: the rows of a query, read once in order. A query's data
 * set holds each selected field ("a.b", or "a.b as c") of each row, a reference as its id.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {

    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    /** Host member: the data set of these store rows with the selected fields. */
    public static DataSet of(List<DynamicObject> objects, String selectFields) {
        List<Row> rows = new ArrayList<>();
        for (DynamicObject object : objects) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                Object value = object.get(parts[0]);
                values.put(parts[parts.length - 1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    @Override
    public Row next() {
        return rows.next();
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
    }
}
