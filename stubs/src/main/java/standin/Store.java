/*
 * The stand-in host's in-memory store: entity name to rows by id, with a long id generator. It
 * hands out and keeps copies, so that a caller's changes stay its own until it saves.
 */
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();

    private static long nextId = 1;

    private Store() {
    }

    public static void clear() {
        TABLES.clear();
        nextId = 1;
    }

    /** Writes the row to its entity's table, giving it a new id if it has none. */
    public static DynamicObject save(DynamicObject row) {
        long id = id(row.getPkValue());
        if (id == 0) {
            id = nextId++;
            row.set("id", id);
        }
        nextId = Math.max(nextId, id + 1);
        table(row.getDynamicObjectType().getName()).put(id, row.copy());
        return row;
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

    public static void delete(String entity, Object pk) {
        table(entity).remove(id(pk));
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, name -> new TreeMap<>());
    }

    static long id(Object pk) {
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        return pk == null || pk.toString().isEmpty() ? 0L : Long.parseLong(pk.toString());
    }
}
