/*
 * Stand-in for the salary layer's application cache: named regions of entries, kept in memory for
 * the whole run.
 */
package kd.swc.hsbp.common.cache;

import java.util.Map;
import java.util.TreeMap;

public final class SWCAppCache implements ISWCAppCache {

    private static final Map<String, SWCAppCache> REGIONS = new TreeMap<>();

    private final Map<String, Object> entries = new TreeMap<>();

    private SWCAppCache() {
    }

    public static ISWCAppCache get(String region) {
        return REGIONS.computeIfAbsent(region, name -> new SWCAppCache());
    }

    @Override
    public void put(String key, Object value) {
        entries.put(key, value);
    }

    @Override
    public <T> T get(String key, Class<T> type) {
        return type.cast(entries.get(key));
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }

    /** Host member: every region, by name. */
    public static Map<String, SWCAppCache> regions() {
        return REGIONS;
    }

    /** Host member: a new run starts with an empty cache. */
    public static void clearAll() {
        REGIONS.clear();
    }

    /** Host member: every entry of the region, sorted by key. */
    public Map<String, Object> entries() {
        return entries;
    }
}
