/*
 * Stand-in for the salary layer's tax direct connection switch: the salary parameter "istaxdirect"
 * (null while never saved), kept in the app cache region "hsbs_taxdirect_param" once read;
 * setTaxDirectCacheMap reloads it from the store.
 */
package kd.swc.hsbp.business.taxservice;

import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

public class TaxDirectServiceHelper {

    private static final String CACHE_REGION = "hsbs_taxdirect_param";

    private static final String PARAM_KEY = "istaxdirect";

    public static void setTaxDirectCacheMap() {
        Map<String, Object> values = SWCSalaryParameterServiceHelper.getSalaryParamHolding(PARAM_KEY);
        if (values == null) {
            SWCAppCache.get(CACHE_REGION).remove(CACHE_REGION);
        } else {
            SWCAppCache.get(CACHE_REGION).put(CACHE_REGION, values);
        }
    }

    @SuppressWarnings("unchecked")
    public static Boolean getTaxDirectEnableStatus() {
        ISWCAppCache cache = SWCAppCache.get(CACHE_REGION);
        if (cache.get(CACHE_REGION, Map.class) == null) {
            setTaxDirectCacheMap();
        }
        Map<String, Object> values = cache.get(CACHE_REGION, Map.class);
        return values == null ? null : (Boolean) values.get(PARAM_KEY);
    }
}
