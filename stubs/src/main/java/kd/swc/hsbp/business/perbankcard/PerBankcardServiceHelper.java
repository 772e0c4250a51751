/*
 * Stand-in for the salary layer's bank card parameter service: whether self-service card changes
 * need approval is the salary parameter "needaudit", kept in the app cache region
 * "hsbs_perbankcard_param" once read; setBankCardCacheMap reloads it from the store.
 */
package kd.swc.hsbp.business.perbankcard;

import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

public class PerBankcardServiceHelper {

    private static final String CACHE_REGION = "hsbs_perbankcard_param";

    private static final String PARAM_KEY = "needaudit";

    public static void setBankCardCacheMap() {
        SWCSalaryParameterServiceHelper.cacheSalaryParamHolding(CACHE_REGION, PARAM_KEY);
    }

    public static Boolean getAuditStatus() {
        Map<String, Object> values = SWCSalaryParameterServiceHelper.getCachedSalaryParamHolding(CACHE_REGION, PARAM_KEY);
        return values != null && Boolean.TRUE.equals(values.get(PARAM_KEY));
    }
}
