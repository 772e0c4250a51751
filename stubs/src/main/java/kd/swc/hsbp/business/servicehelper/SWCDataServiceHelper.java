/*
 * Stand-in for the salary layer's data service of one entity, reading and writing the in-memory
 * store and handing out copies. The "original" queries give plain rows keyed by the selected
 * paths, a reference as its id; the others give whole rows, whatever the selected properties.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SWCDataServiceHelper {

    private String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = queryOriginalCollection(fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        return queryOriginalCollection(fields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : rows(filters, orderBy)) {
            DynamicObject original = new DynamicObject(row.getDynamicObjectType());
            for (String field : fields.split(",")) {
                Object value = row.get(field.trim());
                original.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            result.add(original);
        }
        return result;
    }

    public DataSet queryDataSet(String algoKey, String fields, QFilter[] filters) {
        return DataSet.of(rows(filters, null), fields);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = rows(filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row with this id, or null. */
    public DynamicObject queryOne(Object pk) {
        return Store.load(entityName, pk);
    }

    public DynamicObject queryOne(String fields, Object pk) {
        return queryOne(pk);
    }

    /** The rows with these ids. */
    public DynamicObject[] query(Object[] pks) {
        return query(null, new QFilter("id", "in", pks).toArray());
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        return rows(filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    /** The row with this id; a row of the entity with only that id when the store has none. */
    public DynamicObject generateDynamicObject(Object pk, String fields) {
        DynamicObject row = Store.load(entityName, pk);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(entityName));
            row.set("id", pk);
        }
        return row;
    }

    /** A new row of the entity, not yet saved. */
    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public boolean isExists(QFilter[] filters) {
        return !rows(filters, null).isEmpty();
    }

    public int count(QFilter[] filters) {
        return rows(filters, null).size();
    }

    public Object[] save(DynamicObject[] dataEntities) {
        Arrays.stream(dataEntities).forEach(Store::save);
        return Arrays.stream(dataEntities).map(DynamicObject::getPkValue).toArray();
    }

    public void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    public void deleteByFilter(QFilter[] filters) {
        rows(filters, null).forEach(row -> Store.delete(entityName, row.getPkValue()));
    }

    private List<DynamicObject> rows(QFilter[] filters, String orderBy) {
        return Store.sort(Store.query(entityName, filters == null ? List.of() : Arrays.asList(filters)), orderBy);
    }
}
