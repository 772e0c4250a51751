/*
 * Stand-in for the salary layer's salary parameter service, on the store. A parameter node is an
 * hsbs_salaryparamcfg row (id, number); the values saved under a node are the fields of the
 * hsbs_salaryparam row with the node's id. A parameter form's "save" with option variable "id"
 * writes its fields there, under the keys its loader reads.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import standin.Meta;
import standin.Store;

public class SWCSalaryParameterServiceHelper {

    private static final String NODE_ENTITY = "hsbs_salaryparamcfg";

    private static final String VALUE_ENTITY = "hsbs_salaryparam";

    /** The values saved under the node, or null when nothing is saved. */
    public static Map<String, Object> getSalaryParam(Long nodeId) {
        DynamicObject row = Store.load(VALUE_ENTITY, nodeId);
        if (row == null) {
            return null;
        }
        Map<String, Object> values = new LinkedHashMap<>(row.values());
        values.remove("id");
        // As the platform's stored parameter text reads back, a whole number that fits an int
        // is an Integer.
        values.replaceAll((key, value) -> value instanceof Long && (Long) value == ((Long) value).intValue()
                ? Integer.valueOf(((Long) value).intValue()) : value);
        return values;
    }

    /** The values saved under the node with this number, or null. */
    public static Map<String, Object> getSalaryParam(String number) {
        List<DynamicObject> nodes = Store.query(NODE_ENTITY, Arrays.asList(new QFilter("number", "=", number)));
        return nodes.isEmpty() ? null : getSalaryParam(nodes.get(0).getLong("id"));
    }

    /** One value saved under the node with this number, or null. */
    public static Object getSalaryParam(String number, String key) {
        Map<String, Object> values = getSalaryParam(number);
        return values == null ? null : values.get(key);
    }

    /** Whether the saved setting of the salary item parameters allows duplicate item names. */
    public static boolean isAllowSalaryItemDuplicateName() {
        Map<String, Object> values = getSalaryParamHolding("allowduplicatename");
        return values != null && Boolean.TRUE.equals(values.get("allowduplicatename"));
    }

    /** Stand-in member: the values of the node that holds this parameter key, or null. */
    public static Map<String, Object> getSalaryParamHolding(String key) {
        for (DynamicObject row : Store.query(VALUE_ENTITY, List.of())) {
            if (row.values().containsKey(key)) {
                return getSalaryParam(row.getLong("id"));
            }
        }
        return null;
    }

    /**
     * Stand-in member for the switch helpers: puts the values of the node that holds this key in
     * the app cache region, under the region's name (none saved: removes them there).
     */
    public static void cacheSalaryParamHolding(String region, String key) {
        Map<String, Object> values = getSalaryParamHolding(key);
        if (values == null) {
            SWCAppCache.get(region).remove(region);
        } else {
            SWCAppCache.get(region).put(region, values);
        }
    }

    /** Stand-in member: the values cached in the region, cached first while there are none; or null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getCachedSalaryParamHolding(String region, String key) {
        ISWCAppCache cache = SWCAppCache.get(region);
        if (cache.get(region, Map.class) == null) {
            cacheSalaryParamHolding(region, key);
        }
        return cache.get(region, Map.class);
    }

    /**
     * Host member: the "save" operation of a parameter form writes its fields under the node, each
     * under the key and as the type its form's metadata names (Meta.getParamKey, toParamValue).
     */
    public static void save(Long nodeId, DynamicObject data, Meta meta) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(VALUE_ENTITY));
        row.set("id", nodeId);
        data.copy().values().forEach((key, value) -> {
            if (!"id".equals(key)) {
                row.set(meta.getParamKey(key), meta.toParamValue(key, value));
            }
        });
        Store.save(row);
    }
}
