/*
 * Stand-in for the platform's entity type of a data entity: its name, caption and properties.
 * A plain type (as the host makes for a row) answers with its entity's metadata when the entity
 * has a metadata file; the kd.bos.entity types carry their own properties.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import standin.Meta;

public class DynamicObjectType implements IDataEntityType {

    private final String name;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private LocaleString displayName;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return plainWithMeta() ? EntityMetadataCache.getDataEntityType(name).getDisplayName() : displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return plainWithMeta() ? EntityMetadataCache.getDataEntityType(name).getProperties() : properties;
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) getProperties().get(name);
    }

    public DynamicObject createInstance() {
        return new DynamicObject(this);
    }

    private boolean plainWithMeta() {
        return getClass() == DynamicObjectType.class && Meta.of(name).exists();
    }
}
