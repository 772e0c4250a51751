/*
 * Stand-in for the HR layer's data service of one entity, reading the in-memory store and
 * handing out copies.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /** The first row that passes the filters, or null (whole rows, whatever the selected properties). */
    public DynamicObject loadOne(String selectProperties, QFilter... filters) {
        return loadDynamicObject(filters);
    }

    public DynamicObject loadDynamicObject(QFilter... filters) {
        List<DynamicObject> rows = Store.query(entityName, Arrays.asList(filters));
        return rows.isEmpty() ? null : rows.get(0);
    }
}
