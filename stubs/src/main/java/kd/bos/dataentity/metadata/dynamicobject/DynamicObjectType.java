/*
 * Stand-in for the platform's entity type of a data entity: its name, caption and properties.
 * A plain type (as the host makes for a row) answers with its entity's metadata when the entity
 * has a metadata file; the kd.bos.entity types carry their own properties. The metadata's field
 * types give what an unset property of a row reads (an entry row's: its entity's metadata).
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import standin.Meta;

public class DynamicObjectType implements IDataEntityType {

    private final String name;

    /** The entity whose metadata declares the fields: the type's own, or the entity of an entry. */
    private final String entity;

    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    private LocaleString displayName;

    public DynamicObjectType(String name) {
        this(name, name);
    }

    /** Host member: the row type of an entry (name) of that entity. */
    public DynamicObjectType(String name, String entity) {
        this.name = name;
        this.entity = entity;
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

    /**
     * Host member: what an unset property reads, the value its metadata field holds when given
     * none ("" for a text, 0 for an integer, BigDecimal.ZERO for a decimal, false for a checkbox);
     * null for any other or no field.
     */
    public Object getDefaultValue(String property) {
        Meta meta = Meta.of(entity);
        boolean declared = Objects.equals(meta.getEntryOf(property), entity.equals(name) ? null : name);
        return declared && meta.getFieldType(property) != null ? meta.toValue(property, null) : null;
    }

    private boolean plainWithMeta() {
        return getClass() == DynamicObjectType.class && Meta.of(name).exists();
    }
}
