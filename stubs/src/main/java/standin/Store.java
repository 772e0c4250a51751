/*
 * The stand-in host's in-memory store: entity name to rows by id, with a long id generator. It
 * hands out and keeps copies, so that a caller's changes stay its own until it saves. An id is a
 * long, or a text for the entities keyed by a number (an entity object's id is the entity's
 * number); long ids sort first.
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    private static final Comparator<Object> ID_ORDER = (left, right) -> left instanceof Long && right instanceof Long
            ? Long.compare((Long) left, (Long) right)
            : left instanceof Long ? -1 : right instanceof Long ? 1 : left.toString().compareTo(right.toString());

    private static long nextId = 1;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
        nextId = 1;
    }

    /**
     * Writes the row to its entity's table, giving it a new id if it has none. A reference field
     * (or an itemclass one, in the head or an entry) given as an id keeps the referenced row, as
     * the platform's save and reload do.
     */
    public static DynamicObject save(DynamicObject row) {
        Object id = id(row.getPkValue());
        if (id.equals(0L)) {
            id = nextId++;
            row.set("id", id);
        }
        if (id instanceof Long) {
            nextId = Math.max(nextId, (Long) id + 1);
        }
        String entity = row.getDynamicObjectType().getName();
        DynamicObject copy = row.copy();
        Meta meta = Meta.of(entity);
        copy.values().replaceAll((key, value) -> "basedata".equals(meta.getFieldType(key)) ? meta.toValue(key, value) : value);
        meta.referItems(copy);
        table(entity).put(id, copy);
        return row;
    }

    /** New ids from the store's generator, as the ORM hands them out. */
    public static long[] newIds(int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = nextId++;
        }
        return ids;
    }

    public static DynamicObject load(String entity, Object pk) {
        DynamicObject row = table(entity).get(id(pk));
        return row == null ? null : row.copy();
    }

    public static List<DynamicObject> query(String entity, Collection<QFilter> filters) {
        List<DynamicObject> rows = new ArrayList<>();
        table(entity).values().stream().filter(row -> QFilter.testAll(row, filters)).forEach(row -> rows.add(row.copy()));
        return rows;
    }

    /** Sorts the rows by an order-by text ("a.b, c desc"), nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<DynamicObject> sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.isBlank()) {
            return rows;
        }
        Comparator<DynamicObject> order = (left, right) -> 0;
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            Comparator<DynamicObject> next = Comparator.comparing(row -> {
                Object value = row.get(parts[0]);
                return (Comparable) (value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }, Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? next.reversed() : next);
        }
        rows.sort(order);
        return rows;
    }

    /** A form's save gives the new record, then its new entry rows (id 0), their ids. */
    public static void giveEntryRowIds(DynamicObject row) {
        if (id(row.getPkValue()).equals(0L)) {
            row.set("id", nextId++);
        }
        row.values().values().stream().filter(DynamicObjectCollection.class::isInstance)
                .forEach(rows -> ((DynamicObjectCollection) rows).stream().filter(entryRow -> id(entryRow.getPkValue()).equals(0L))
                        .forEach(entryRow -> entryRow.set("id", nextId++)));
    }

    /** The entities that have a table, in name order. */
    public static List<String> entities() {
        List<String> entities = new ArrayList<>(TABLES.keySet());
        entities.sort(null);
        return entities;
    }

    public static void delete(String entity, Object pk) {
        table(entity).remove(id(pk));
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new TreeMap<>(ID_ORDER));
    }

    /** The id as the store keys it: a long (0 for none), or the text of a non-numeric id. */
    static Object id(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        if (pk == null || pk.toString().isEmpty()) {
            return 0L;
        }
        return pk.toString().matches("-?\\d+") ? (Object) Long.parseLong(pk.toString()) : pk.toString();
    }
}
