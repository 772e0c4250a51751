/*
 * Stand-in for the platform's system parameter service, on the store: a system custom parameter
 * is a bos_customparam row (number, value).
 */
package kd.bos.servicehelper.parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SystemParamServiceHelper {

    /** The values of the asked keys that have a row; a key without one is left out. */
    public static Map<String, String> loadCustomParameterFromCache(CustomParam customParam) {
        Map<String, String> values = new HashMap<>();
        Store.query("bos_customparam", Arrays.asList(new QFilter("number", "in", customParam.getSearchKeySet())))
                .forEach(row -> values.put(row.getString("number"), row.getString("value")));
        return values;
    }
}
