/*
 * Stand-in for the platform's business data service: loads rows of an entity from the store,
 * as copies (whole rows, whatever the selected properties).
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    /** The rows in that order, at most top of them (all when top is negative). */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = Store.sort(Store.query(entityName, Arrays.asList(filters)), orderBy);
        return rows.stream().limit(top < 0 ? Long.MAX_VALUE : top).toArray(DynamicObject[]::new);
    }
}
