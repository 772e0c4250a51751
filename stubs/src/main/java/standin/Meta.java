/*
 * The stand-in host's form metadata: src/main/resources/metadata/<formId>.json, holding the
 * entity, the kind of form, its plug-ins (edit form) and list plug-ins, its fields with their
 * types, its other controls and the operations its toolbar items run. A form without a file is a
 * bare list or form of that entity.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Meta {

    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.", "kd.bos.list.",
            "kd.bos.ext.form.control."};

    private static final Map<String, String> FIELD_CONTROLS = Map.of("basedata", "BasedataEdit", "combo", "ComboEdit", "text", "TextEdit",
            "decimal", "DecimalEdit", "entry", "EntryGrid", "date", "DateTimeEdit", "mulcombo", "MulComboEdit");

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

    /** The operation a toolbar item runs ("operations": item key to operation key), or null. */
    public String getItemOperation(String itemKey) {
        JSONObject operations = json.getJSONObject("operations");
        return operations == null ? null : operations.getString(itemKey);
    }

    /** The name of an operation key (metadata "operationNames"), or null. */
    public String getOperationName(String operateKey) {
        JSONObject names = json.getJSONObject("operationNames");
        return names == null ? null : names.getString(operateKey);
    }

    /** bill, list or form. */
    public String getKind() {
        return json.getString("kind");
    }

    /**
     * The classes that the metadata lists under the key ("plugins", "listPlugins",
     * "importPlugins", "exportPlugins", "hisEffectPlugins"), created in their order.
     */
    public List<Object> newInstances(String key) {
        JSONArray classNames = json.getJSONArray(key);
        List<Object> instances = new ArrayList<>();
        for (String className : classNames == null ? List.<String>of() : classNames.toJavaList(String.class)) {
            try {
                instances.add(Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(key + " " + className, e);
            }
        }
        return instances;
    }

    private JSONObject fields() {
        return json.getJSONObject("fields") == null ? new JSONObject() : json.getJSONObject("fields");
    }

    /** A field of the form or of one of its entries. */
    private JSONObject field(String key) {
        JSONObject field = fields().getJSONObject(key);
        if (field == null && getEntryOf(key) != null) {
            field = fields().getJSONObject(getEntryOf(key)).getJSONObject("fields").getJSONObject(key);
        }
        return field;
    }

    /**
     * The kind of an operation key: metadata "operationTypes" maps a key to "delete"; any other
     * key is its own kind.
     */
    public String getOperationType(String operateKey) {
        JSONObject operations = json.getJSONObject("operationTypes");
        return operations == null || operations.getString(operateKey) == null ? operateKey : operations.getString(operateKey);
    }

    /**
     * The head fields' default values (metadata "default"; a checkbox without one is unchecked),
     * which new data starts with.
     */
    public Map<String, Object> getDefaults() {
        return defaults(fields());
    }

    /** The default values of an entry's fields, which its new rows start with. */
    public Map<String, Object> getEntryDefaults(String entryKey) {
        JSONObject entry = fields().getJSONObject(entryKey);
        return defaults(entry == null || entry.getJSONObject("fields") == null ? new JSONObject() : entry.getJSONObject("fields"));
    }

    private Map<String, Object> defaults(JSONObject fields) {
        Map<String, Object> defaults = new LinkedHashMap<>();
        fields.forEach((key, field) -> {
            if (((JSONObject) field).containsKey("default")) {
                defaults.put(key, toValue(key, ((JSONObject) field).get("default")));
            } else if ("checkbox".equals(((JSONObject) field).getString("type"))) {
                defaults.put(key, Boolean.FALSE);
            }
        });
        return defaults;
    }

    public String getFieldType(String key) {
        JSONObject field = field(key);
        return field == null ? null : field.getString("type");
    }

    /** The combo items of a field, value to caption, in their order. */
    public Map<String, String> getComboItems(String key) {
        JSONObject items = field(key) == null ? null : field(key).getJSONObject("items");
        Map<String, String> combo = new LinkedHashMap<>();
        if (items != null) {
            items.forEach((value, caption) -> combo.put(value, String.valueOf(caption)));
        }
        return combo;
    }

    /** The entry that holds this field, or null for a field of the form's head. */
    public String getEntryOf(String key) {
        for (Map.Entry<String, Object> field : fields().entrySet()) {
            JSONObject entryFields = ((JSONObject) field.getValue()).getJSONObject("fields");
            if (entryFields != null && entryFields.containsKey(key)) {
                return field.getKey();
            }
        }
        return null;
    }

    /** The fields of an entry, in their order. */
    /** The keys of the form's entries. */
    public List<String> getEntries() {
        List<String> entries = new ArrayList<>();
        fields().keySet().stream().filter(key -> "entry".equals(getFieldType(key))).forEach(entries::add);
        return entries;
    }

    public List<String> getEntryFields(String entryKey) {
        JSONObject entry = fields().getJSONObject(entryKey);
        return entry == null || entry.getJSONObject("fields") == null ? List.of() : new ArrayList<>(entry.getJSONObject("fields").keySet());
    }

    /**
     * The operation columns of a list (metadata "operationColumns") or of an entry (its field's
     * "operationColumns"): column key to the operation keys of its links.
     */
    public Map<String, List<String>> getOperationColumns(String entryKey) {
        JSONObject owner = entryKey == null ? json : fields().getJSONObject(entryKey);
        JSONObject columns = owner == null ? null : owner.getJSONObject("operationColumns");
        Map<String, List<String>> result = new LinkedHashMap<>();
        if (columns != null) {
            columns.forEach((key, items) -> result.put(key, ((JSONArray) items).toJavaList(String.class)));
        }
        return result;
    }

    /** The caption of a field, or null. */
    public String getFieldCaption(String key) {
        JSONObject field = field(key);
        return field == null ? null : field.getString("caption");
    }

    /** The entity a reference field points to. */
    public String getRefEntity(String key) {
        JSONObject field = field(key);
        return field == null || field.getString("entity") == null ? key : field.getString("entity");
    }

    /** The list columns: metadata "listColumns", else each field of the head, a reference by its name. */
    public List<String> getListColumns() {
        if (json.getJSONArray("listColumns") != null) {
            return json.getJSONArray("listColumns").toJavaList(String.class);
        }
        List<String> columns = new ArrayList<>();
        fields().keySet().stream().filter(key -> !"entry".equals(getFieldType(key)))
                .forEach(key -> columns.add("basedata".equals(getFieldType(key)) ? key + ".name" : key));
        return columns;
    }

    /** The salary parameter key a parameter form's field is saved under: its "param", else its key. */
    public String getParamKey(String key) {
        JSONObject field = field(key);
        return field == null || field.getString("param") == null ? key : field.getString("param");
    }

    /** A field's value as its salary parameter keeps it: "paramType" integer an Integer, else as held. */
    public Object toParamValue(String key, Object value) {
        JSONObject field = field(key);
        boolean integer = field != null && "integer".equals(field.getString("paramType"));
        return integer && value != null && !"".equals(value) ? Integer.valueOf(value.toString()) : value;
    }

    /** The type field of a reference whose entity a row's value names (type "itemclass"). */
    public String getTypeField(String key) {
        return field(key).getString("typeField");
    }

    /**
     * The referred row of an itemclass field given an id: the row with that id, from the store, of
     * the entity that the owner row's type field names.
     */
    public Object toItemRef(String key, DynamicObject owner, Object value) {
        return value == null || value instanceof DynamicObject ? value : toRef(owner.getString(getTypeField(key)), value);
    }

    /** The itemclass fields that a row and its entry rows hold as ids take their referred rows. */
    public void referItems(DynamicObject row) {
        row.values().replaceAll((key, value) -> "itemclass".equals(getFieldType(key)) ? toItemRef(key, row, value) : value);
        row.values().values().stream().filter(DynamicObjectCollection.class::isInstance)
                .forEach(rows -> ((DynamicObjectCollection) rows).forEach(this::referItems));
    }

    /** The class of the control with this key, or null when the form has no such control. */
    public Class<?> getControlClass(String key) {
        JSONObject controls = json.getJSONObject("controls");
        String type = controls == null ? null : controls.getString(key);
        if (type == null) {
            type = getFieldType(key) == null ? null : FIELD_CONTROLS.getOrDefault(getFieldType(key), "FieldEdit");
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

    /**
     * The value a field holds when given this one: a text holds "" for none, a combo text, a
     * multi-select combo its values between commas (",A,B,"), a checkbox a Boolean, an integer an
     * Integer, a decimal a BigDecimal (either 0 for none or empty text), a long (or bigint) a Long, a
     * date a Date (from "yyyy-MM-dd"; empty text clears a date or a long), a reference field its row
     * from the store by id (or by the map's id or number).
     */
    public Object toValue(String key, Object value) {
        if (value instanceof Integer) {
            value = ((Integer) value).longValue();
        }
        String type = getFieldType(key);
        if (value == null && "checkbox".equals(type)) {
            // A checkbox holds a Boolean: null clears it.
            return Boolean.FALSE;
        }
        if ((value == null || "".equals(value)) && ("integer".equals(type) || "decimal".equals(type))) {
            // A number field holds 0 when given none.
            return "integer".equals(type) ? (Object) 0 : BigDecimal.ZERO;
        }
        if (value == null && "text".equals(type)) {
            // A text field holds "" when given none.
            return "";
        }
        if (value == null || type == null) {
            return value;
        }
        if ("".equals(value) && ("date".equals(type) || "bigint".equals(type) || "long".equals(type))) {
            return null;
        }
        switch (type) {
            case "combo":
                return String.valueOf(value);
            case "mulcombo":
                String text = value.toString();
                return text.isEmpty() || text.startsWith(",") ? text : "," + text + ",";
            case "checkbox":
                return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
            case "integer":
                return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString());
            case "bigint":
            case "long":
                return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString());
            case "decimal":
                return value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "date":
                return value instanceof Date ? value : toDate(value.toString());
            case "mulbasedata":
                return value instanceof DynamicObjectCollection ? value : toMulBasedata(key, value);
            default:
                break;
        }
        if (!"basedata".equals(type) || value instanceof DynamicObject) {
            return value;
        }
        return toRef(getRefEntity(key), value instanceof Map ? refId(key, (Map<?, ?>) value) : value);
    }

    /** The id of a reference given as a map (an import's cell): its "id", else the stored row's with its "number". */
    public Object refId(String key, Map<?, ?> value) {
        if (value.get("id") != null) {
            return value.get("id");
        }
        List<DynamicObject> rows = Store.query(getRefEntity(key), List.of(new QFilter("number", "=", value.get("number"))));
        return rows.isEmpty() ? null : rows.get(0).getPkValue();
    }

    /**
     * The referred row of that entity with this id, from the store (a row with only the id when
     * the store has none); null for no id.
     */
    private static DynamicObject toRef(String entity, Object value) {
        Object id = Store.id(value);
        if (id.equals(0L)) {
            return null;
        }
        DynamicObject row = Store.load(entity, id);
        if (row == null) {
            row = new DynamicObject(new DynamicObjectType(entity));
            row.set("id", id);
        }
        return row;
    }

    private static Date toDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("date " + text, e);
        }
    }

    /**
     * Multi-select basedata from ids (an array or a list): one row a referred object, held in
     * fbasedataid and fbasedataid_id.
     */
    private DynamicObjectCollection toMulBasedata(String key, Object ids) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (Object id : ids instanceof Object[] ? Arrays.asList((Object[]) ids) : (List<?>) ids) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(key));
            DynamicObject ref = toRef(getRefEntity(key), id);
            row.set("fbasedataid", ref);
            row.set("fbasedataid_id", ref == null ? 0L : ref.getPkValue());
            rows.add(row);
        }
        return rows;
    }

    /**
     * A row of this form's entity from JSON: a nested object is a reference (one with only an id
     * takes its row from the store, of the entity an itemclass field's type field names), an
     * array entry rows.
     */
    public DynamicObject toRow(Map<String, Object> values) {
        DynamicObject row = toRow(new DynamicObjectType(getEntity()), values);
        referItems(row);
        // A checkbox that the data leaves out is stored unchecked, as its column's default.
        fields().forEach((key, field) -> {
            if ("checkbox".equals(((JSONObject) field).getString("type")) && !values.containsKey(key)) {
                row.set(key, Boolean.FALSE);
            }
        });
        return row;
    }

    private DynamicObject toRow(DynamicObjectType type, Map<String, Object> values) {
        DynamicObject row = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof JSONArray && "mulbasedata".equals(getFieldType(key))) {
                row.set(key, toValue(key, value));
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((JSONArray) value).forEach(item -> rows.add(toRow(new DynamicObjectType(key, type.getName()), (JSONObject) item)));
                row.set(key, rows);
            } else if ("itemclass".equals(getFieldType(key))) {
                row.set(key, value instanceof JSONObject ? ((JSONObject) value).get("id") : value);
            } else if (value instanceof JSONObject && ((JSONObject) value).size() == 1 && "basedata".equals(getFieldType(key))) {
                row.set(key, toValue(key, ((JSONObject) value).get("id")));
            } else if (value instanceof JSONObject) {
                row.set(key, toRow(new DynamicObjectType(getRefEntity(key)), (JSONObject) value));
            } else if ("basedata".equals(getFieldType(key))) {
                row.set(key, value instanceof Integer ? Long.valueOf((Integer) value) : value);
            } else {
                row.set(key, toValue(key, value));
            }
        });
        return row;
    }
}
