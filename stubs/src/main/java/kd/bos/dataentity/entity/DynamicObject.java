/*
 * Stand-in for the platform's data entity: a map from property name to value, typed by the entity
 * it belongs to. get("a.b") follows referenced objects (through an entry or multi-select field it
 * gives the list of each row's value); an unset property reads as its type's metadata gives it (""
 * for a text field, 0 for an integer, BigDecimal.ZERO for a decimal, false for a checkbox, else
 * null), and the typed getters give 0 or null for a null.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import standin.Meta;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return type.getDefaultValue(name);
        }
        Object ref = values.get(name.substring(0, dot));
        if (ref instanceof DynamicObjectCollection) {
            List<Object> items = new ArrayList<>();
            ((DynamicObjectCollection) ref).forEach(row -> items.add(row.get(name.substring(dot + 1))));
            return items;
        }
        return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null || value.toString().isEmpty() ? 0 : Integer.parseInt(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value instanceof BigDecimal) {
            return value == null ? BigDecimal.ZERO : (BigDecimal) value;
        }
        return new BigDecimal(value.toString());
    }

    /** A date; text as the store's JSON data gives it ("yyyy-MM-dd", optionally with " HH:mm:ss") is read as one. */
    public Date getDate(String name) {
        Object value = get(name);
        if (!(value instanceof String)) {
            return (Date) value;
        }
        String text = (String) value;
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("date " + text, e);
        }
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    /** An entry's rows; an unset entry is created empty, as the platform's entries always exist. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null && name.indexOf('.') < 0) {
            value = new DynamicObjectCollection();
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof ILocaleString ? (ILocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    /** The entity type; a row of a plain type answers with its entity's metadata, when there is a file for it. */
    public DynamicObjectType getDataEntityType() {
        boolean plain = type.getClass() == DynamicObjectType.class;
        return plain && Meta.of(type.getName()).exists() ? EntityMetadataCache.getDataEntityType(type.getName()) : type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** Host member: the property names and values, in the order they were set. */
    public Map<String, Object> values() {
        return values;
    }

    /** Host member: a deep copy, as the store hands out. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> copy.values.put(name, copyValue(value)));
        return copy;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((List<?>) value).forEach(row -> rows.add(((DynamicObject) row).copy()));
            return rows;
        }
        return value;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
