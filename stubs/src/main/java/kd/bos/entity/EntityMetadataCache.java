/*
 * Stand-in for the platform's entity metadata cache. It builds the entity type from the entity's
 * metadata file (standin.Meta): "caption" is its caption, "kind" its class ("query": a
 * QueryEntityType over "entityName"; "form": a MainEntityType; otherwise a BasedataEntityType),
 * and each of "fields" a property of the class its "type" names, with its "caption" (else its
 * key), "alias", basedata "entity", combo "items" and entry "fields". The header and each entry
 * also have their "id" (a long). An entity without a file is not found.
 */
package kd.bos.entity;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import standin.Meta;

public class EntityMetadataCache {

    /** The primary key property: a long. */
    private static final JSONObject ID_FIELD = new JSONObject(Map.of("type", "long", "caption", "ID"));

    /**
     * Each call builds a new type from the metadata file and stores nothing, so two calls for one
     * entity give two separate objects in this stub, unlike the platform's cache, which hands back
     * a type it keeps.
     */
    public static MainEntityType getDataEntityType(String entityName) {
        Meta meta = Meta.of(entityName);
        if (!meta.exists()) {
            throw new KDException(new ErrorCode("bos.metadata", "entity " + entityName + " not found"));
        }
        JSONObject json = meta.json();
        String kind = json.getString("kind");
        MainEntityType type;
        if ("query".equals(kind)) {
            type = new QueryEntityType(entityName);
            ((QueryEntityType) type).setEntityName(json.getString("entityName"));
        } else {
            type = "form".equals(kind) ? new MainEntityType(entityName) : new BasedataEntityType(entityName);
            addProperty(type, "id", ID_FIELD);
        }
        type.setDisplayName(new LocaleString(json.getString("caption") == null ? entityName : json.getString("caption")));
        addProperties(type, json.getJSONObject("fields"));
        return type;
    }

    private static void addProperties(EntityType type, JSONObject fields) {
        if (fields != null) {
            fields.forEach((key, field) -> addProperty(type, key, (JSONObject) field));
        }
    }

    private static void addProperty(EntityType type, String key, JSONObject field) {
        DynamicProperty property = newProperty(field);
        property.setName(key);
        property.setDisplayName(new LocaleString(field.getString("caption") == null ? key : field.getString("caption")));
        property.setAlias(field.getString("alias"));
        property.setParent(type);
        if (property instanceof BasedataProp) {
            ((BasedataProp) property).setBaseEntityId(field.getString("entity") == null ? key : field.getString("entity"));
        } else if (property instanceof MulBasedataProp) {
            ((MulBasedataProp) property).setBaseEntityId(field.getString("entity") == null ? key : field.getString("entity"));
        } else if (property instanceof ComboProp && field.getJSONObject("items") != null) {
            field.getJSONObject("items").forEach((value, caption) ->
                    ((ComboProp) property).getComboItems().add(new ValueMapItem(value, new LocaleString(String.valueOf(caption)))));
        } else if (property instanceof EntryProp) {
            EntryType entry = new EntryType(key, type.getName());
            entry.setDisplayName(property.getDisplayName());
            addProperty(entry, "id", ID_FIELD);
            addProperties(entry, field.getJSONObject("fields"));
            ((EntryProp) property).setItemType(entry);
        }
        type.getProperties().add(property);
    }

    private static DynamicProperty newProperty(JSONObject field) {
        String fieldType = field.getString("type");
        if (fieldType == null) {
            return new DynamicProperty();
        }
        switch (fieldType) {
            case "text":
                return new TextProp();
            case "basedata":
                return new BasedataProp();
            case "mulbasedata":
                return new MulBasedataProp();
            case "combo":
            case "mulcombo":
                return new ComboProp();
            case "checkbox":
                return new BooleanProp();
            case "date":
            case "datetime":
                return new DateTimeProp();
            case "decimal":
                return new DecimalProp();
            case "long":
                return new LongProp();
            case "entry":
                return new EntryProp();
            default:
                return new FieldProp();
        }
    }
}
