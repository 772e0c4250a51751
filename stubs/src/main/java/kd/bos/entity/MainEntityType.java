/*
 * Stand-in for the platform's main entity type: the header with its entries and all their
 * fields, built by EntityMetadataCache from the metadata file.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType implements Cloneable {

    public MainEntityType(String name) {
        super(name);
    }

    /** This type and each entry type (entries of entries too), by name. */
    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> entities = new LinkedHashMap<>();
        addEntities(this, entities);
        return entities;
    }

    /** The fields of the header and of every entry, by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        getAllEntities().values().forEach(entity -> entity.getProperties().stream()
                .filter(property -> !(property instanceof EntryProp))
                .forEach(property -> fields.putIfAbsent(property.getName(), property)));
        return fields;
    }

    private static void addEntities(EntityType entity, Map<String, EntityType> entities) {
        entities.put(entity.getName(), entity);
        entity.getProperties().stream().filter(EntryProp.class::isInstance)
                .forEach(property -> addEntities(((EntryProp) property).getItemType(), entities));
    }

    /** A copy with its own properties, built again from the metadata. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return EntityMetadataCache.getDataEntityType(getName());
    }
}
