/*
 * Stand-in for the platform's basedata (reference) field property: the entity it refers to.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import standin.Meta;

public class BasedataProp extends FieldProp {

    private String baseEntityId;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The referred entity's type, from its metadata; one without fields when no file describes it. */
    public DynamicObjectType getComplexType() {
        return Meta.of(baseEntityId).exists() ? EntityMetadataCache.getDataEntityType(baseEntityId) : new BasedataEntityType(baseEntityId);
    }
}
