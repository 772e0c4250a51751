/*
 * Stand-in for the HR layer's application cache: named regions kept in the same memory as the
 * salary layer's cache, so the runner's "cache <region> <key> <json>" fills both.
 */
package kd.hr.hbp.common.cache;

import kd.swc.hsbp.common.cache.SWCAppCache;

public final class HRAppCache {

    private HRAppCache() {
    }

    public static IHRAppCache get(String region) {
        return SWCAppCache.get(region)::get;
    }
}
