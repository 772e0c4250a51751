/*
 * Stand-in for the HR layer's application cache region.
 */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {

    <T> T get(String key, Class<T> type);
}
