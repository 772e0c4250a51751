/*
 * Stand-in for the salary layer's tax calculation switch. The switch is the salary parameter
 * "enabletaxcal" (China's individual income tax calculation), kept in the app cache region
 * "hsbs_taxcal_param" once read; setTaxCalCacheMap reloads it from the store. Per country it is on
 * only for China (bd_country id 1000001).
 */
package kd.swc.hsbp.business.taxservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import standin.Store;

public class TaxCalServiceHelper {

    private static final String CACHE_REGION = "hsbs_taxcal_param";

    private static final String PARAM_KEY = "enabletaxcal";

    private static final long COUNTRY_ID_CHINA = 1000001L;

    public static void setTaxCalCacheMap() {
        SWCSalaryParameterServiceHelper.cacheSalaryParamHolding(CACHE_REGION, PARAM_KEY);
    }

    public static Boolean getTaxCalEnableStatus() {
        Map<String, Object> values = SWCSalaryParameterServiceHelper.getCachedSalaryParamHolding(CACHE_REGION, PARAM_KEY);
        return values != null && Boolean.TRUE.equals(values.get(PARAM_KEY));
    }

    public static Boolean getTaxCalEnableStatusByCountryId(long countryId) {
        return countryId == COUNTRY_ID_CHINA && getTaxCalEnableStatus();
    }

    public static Boolean getTaxCalEnableStatusByCountryNumber(String countryNumber) {
        List<DynamicObject> countries = Store.query("bd_country", Arrays.asList(new QFilter("number", "=", countryNumber)));
        return !countries.isEmpty() && getTaxCalEnableStatusByCountryId(countries.get(0).getLong("id"));
    }
}
