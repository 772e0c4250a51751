/*
 * Stand-in for the salary layer's data service of one entity, reading the in-memory store. The
 * "original" queries give plain rows keyed by the selected paths, a reference as its id.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = Store.query(entityName, Arrays.asList(filters));
        if (rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        DynamicObject result = new DynamicObject(row.getDynamicObjectType());
        for (String field : fields.split(",")) {
            Object value = row.get(field.trim());
            result.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return result;
    }
}
