/*
 * Stand-in for the salary layer's helper of adjustment fetches: the fields of the adjustment
 * trace record (hcdm_decadjrecord, from its entity metadata) that an adjustment item can name,
 * {"nameMap": field key -> caption, "codeMap": field key -> data type}, where a reference field
 * (stored as the referred row's id) has the type "id".
 */
package kd.swc.hsbp.business.adjfetch;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;

public class AdjFetchHelper {

    private static final String TRACE_RECORD = "hcdm_decadjrecord";

    public static Map<String, Map<String, String>> getPropertyClassMap() {
        Map<String, String> nameMap = new HashMap<>(16);
        Map<String, String> codeMap = new HashMap<>(16);
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(TRACE_RECORD).getProperties()) {
            if (property instanceof EntryProp) {
                continue;
            }
            nameMap.put(property.getName(), property.getDisplayName().getLocaleValue());
            codeMap.put(property.getName(), type(property));
        }
        Map<String, Map<String, String>> propertyMap = new HashMap<>(2);
        propertyMap.put("nameMap", nameMap);
        propertyMap.put("codeMap", codeMap);
        return propertyMap;
    }

    private static String type(IDataEntityProperty property) {
        if ("id".equals(property.getName()) || property instanceof BasedataProp) {
            return "id";
        }
        if (property instanceof DecimalProp) {
            return "BigDecimal";
        }
        return property instanceof DateTimeProp ? "Date" : "String";
    }
}
