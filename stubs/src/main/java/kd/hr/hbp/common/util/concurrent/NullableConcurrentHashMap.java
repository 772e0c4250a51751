/*
 * Stand-in for the HR layer's concurrent map that takes null keys and values (when built with
 * nullable true); a synchronized map does it here.
 */
package kd.hr.hbp.common.util.concurrent;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NullableConcurrentHashMap<K, V> extends AbstractMap<K, V> {

    private final Map<K, V> map;

    private final boolean nullable;

    public NullableConcurrentHashMap(int initialCapacity, boolean nullable) {
        this.map = Collections.synchronizedMap(new HashMap<>(initialCapacity));
        this.nullable = nullable;
    }

    @Override
    public V put(K key, V value) {
        if (!nullable && (key == null || value == null)) {
            throw new NullPointerException();
        }
        return map.put(key, value);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}
