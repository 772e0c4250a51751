/*
 * Stand-in for the platform's data provider of a list: the rows of the list's entity that its
 * filters let through, read from the store. A list plug-in may replace it with a subclass.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ListDataProvider {

    private String entity;

    private final List<QFilter> filters = new ArrayList<>();

    private String orderBy;

    /** Host member: the list's entity, filters and order. */
    public void setQuery(String entity, List<QFilter> filters, String orderBy) {
        this.entity = entity;
        this.filters.clear();
        this.filters.addAll(filters);
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        Store.sort(Store.query(entity, filters), orderBy).stream().skip(start).limit(limit).forEach(rows::add);
        return rows;
    }
}
