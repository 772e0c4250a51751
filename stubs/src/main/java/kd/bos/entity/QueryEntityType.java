/*
 * Stand-in for the platform's query entity type: a query over a main entity (metadata
 * "entityName"), whose select fields are the metadata's fields (alias = key, caption).
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {

    private String entityName;

    public QueryEntityType(String name) {
        super(name);
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<QuerySelectField> getSelectFields() {
        List<QuerySelectField> fields = new ArrayList<>();
        getProperties().forEach(property -> fields.add(new QuerySelectField(property.getName(), property.getDisplayName().getLocaleValue())));
        return fields;
    }
}
