/*
 * The stand-in host's form metadata: src/main/resources/metadata/<formId>.json, holding the
 * entity, the kind of form, its plug-ins (edit form) and list plug-ins, its fields with their
 * types, and its other controls. A form without a file is a bare list or form of that entity.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class Meta {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.list."};

    private final String formId;

    private final JSONObject json;

    private Meta(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    public static Meta of(String formId) {
        try (InputStream in = Meta.class.getResourceAsStream("/metadata/" + formId + ".json")) {
            if (in == null) {
                return new Meta(formId, new JSONObject());
            }
            return new Meta(formId, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean exists() {
        return !json.isEmpty();
    }

    /** The metadata as written, for the entity types that EntityMetadataCache builds. */
    public JSONObject json() {
        return json;
    }

    public String getEntity() {
        return json.getString("entity") == null ? formId : json.getString("entity");
    }

    public List<String> getPlugins(boolean list) {
        JSONArray plugins = json.getJSONArray(list ? "listPlugins" : "plugins");
        return plugins == null ? List.of() : plugins.toJavaList(String.class);
    }

    private JSONObject fields() {
        return json.getJSONObject("fields") == null ? new JSONObject() : json.getJSONObject("fields");
    }

    public String getFieldType(String key) {
        JSONObject field = fields().getJSONObject(key);
        return field == null ? null : field.getString("type");
    }

    /** The entity a reference field points to. */
    public String getRefEntity(String key) {
        JSONObject field = fields().getJSONObject(key);
        return field == null || field.getString("entity") == null ? key : field.getString("entity");
    }

    /** The list columns: each field, a reference by its name. */
    public List<String> getListColumns() {
        List<String> columns = new ArrayList<>();
        fields().keySet().forEach(key -> columns.add("basedata".equals(getFieldType(key)) ? key + ".name" : key));
        return columns;
    }

    /** The class of the control with this key, or null when the form has no such control. */
    public Class<?> getControlClass(String key) {
        JSONObject controls = json.getJSONObject("controls");
        String type = controls == null ? null : controls.getString(key);
        if (type == null) {
            type = getFieldType(key) == null ? null : "basedata".equals(getFieldType(key)) ? "BasedataEdit" : "FieldEdit";
        }
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return type == null ? null : Class.forName(pkg + type);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new IllegalStateException("control class " + type);
    }

    /** The value a field holds when given this one: a reference field takes its row from the store by id. */
    public Object toValue(String key, Object value) {
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        }
        if (!"basedata".equals(getFieldType(key)) || value == null || value instanceof DynamicObject) {
            return value;
        }
        Object id = Store.id(value);
        if (id.equals(0L)) {
            return null;
        }
        DynamicObject row = Store.load(getRefEntity(key), id);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(getRefEntity(key)));
            row.set("id", id);
        }
        return row;
    }

    /**
     * A row of this form's entity from JSON: a nested object is a reference (one with only an id
     * takes its row from the store), an array entry rows.
     */
    public DynamicObject toRow(Map<String, Object> values) {
        return toRow(getEntity(), values);
    }

    private DynamicObject toRow(String entity, Map<String, Object> values) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
        values.forEach((key, value) -> {
            if (value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((JSONArray) value).forEach(item -> rows.add(toRow(key, (JSONObject) item)));
                row.set(key, rows);
            } else if (value instanceof JSONObject && ((JSONObject) value).size() == 1 && "basedata".equals(getFieldType(key))) {
                row.set(key, toValue(key, ((JSONObject) value).get("id")));
            } else if (value instanceof JSONObject) {
                row.set(key, toRow(getRefEntity(key), (JSONObject) value));
            } else {
                row.set(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        });
        return row;
    }
}
