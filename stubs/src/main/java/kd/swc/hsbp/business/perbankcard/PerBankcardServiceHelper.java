/*
 * Stand-in for the salary layer's bank card parameter service: whether self-service card changes
 * need approval is the salary parameter "needaudit", kept in the app cache region
 * "hsbs_perbankcard_param" once read; setBankCardCacheMap reloads it from the store.
 */
package kd.swc.hsbp.business.perbankcard;

import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class PerBankcardServiceHelper {

    private static final String CACHE_REGION = "hsbs_perbankcard_param";

    private static final String PARAM_KEY = "needaudit";

    public static void setBankCardCacheMap() {
        Map<String, Object> values = SWCSalaryParameterServiceHelper.getSalaryParamHolding(PARAM_KEY);
        if (values == null) {
            SWCAppCache.get(CACHE_REGION).remove(CACHE_REGION);
        } else {
            SWCAppCache.get(CACHE_REGION).put(CACHE_REGION, values);
        }
    }

    @SuppressWarnings("unchecked")
    public static Boolean getAuditStatus() {
        ISWCAppCache cache = SWCAppCache.get(CACHE_REGION);
        if (cache.get(CACHE_REGION, Map.class) == null) {
            setBankCardCacheMap();
        }
        Map<String, Object> values = cache.get(CACHE_REGION, Map.class);
        return values != null && Boolean.TRUE.equals(values.get(PARAM_KEY));
    }
}
