/*
 * Stand-in for the salary layer's tax direct connection switch: the salary parameter "istaxdirect"
 * (null while never saved), kept in the app cache region "hsbs_taxdirect_param" once read;
 * setTaxDirectCacheMap reloads it from the store.
 */
package kd.swc.hsbp.business.taxservice;

import java.util.Map;

import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

public class TaxDirectServiceHelper {

    private static final String CACHE_REGION = "hsbs_taxdirect_param";

    private static final String PARAM_KEY = "istaxdirect";

    public static void setTaxDirectCacheMap() {
        SWCSalaryParameterServiceHelper.cacheSalaryParamHolding(CACHE_REGION, PARAM_KEY);
    }

    public static Boolean getTaxDirectEnableStatus() {
        Map<String, Object> values = SWCSalaryParameterServiceHelper.getCachedSalaryParamHolding(CACHE_REGION, PARAM_KEY);
        return values == null ? null : (Boolean) values.get(PARAM_KEY);
    }
}
