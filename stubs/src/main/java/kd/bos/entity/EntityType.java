/*
 * Stand-in for the platform's entity type: the header or an entry of an entity.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

    public EntityType(String name) {
        super(name);
    }

    /** Host member: the row type of an entry of that entity. */
    public EntityType(String name, String entity) {
        super(name, entity);
    }
}
