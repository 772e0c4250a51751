/*
 * Stand-in for the salary layer's cost helper, on the store. Cost allocation is on when the salary
 * parameter "enableCost" is true. Each cost type has its cost-setting entity, whose rows name a
 * dimension scheme (costadapter), a cost object (costobject, with name and number) and its create
 * org; a row is usable while enable is "1". A setting repeats when one scheme and object have more
 * than one usable row. The per-type org control flags are the "entryentity" rows (costcalset,
 * isorgcontrol) saved with the cost parameter.
 */
package kd.swc.hsbp.business.cost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.constants.SWCCostConstants;
import kd.swc.hsbp.common.dto.salary.CostConfigRepeatDTO;
import standin.Store;

public class CostHelper {

    private static final Map<Long, String> COST_CFG_TYPES = new LinkedHashMap<>();

    static {
        COST_CFG_TYPES.put(SWCCostConstants.COST_TYPE_EMP, "hsbs_empcostcfg");
        COST_CFG_TYPES.put(SWCCostConstants.COST_TYPE_SALARYFILEITEM, "hsbs_salaryfileitemcostcfg");
        COST_CFG_TYPES.put(SWCCostConstants.COST_TYPE_SALARYFILE, "hsbs_salaryfilecostcfg");
    }

    public static boolean isEnableCost() {
        Map<String, Object> values = SWCSalaryParameterServiceHelper.getSalaryParamHolding("enableCost");
        return values != null && Boolean.TRUE.equals(values.get("enableCost"));
    }

    /** Cost type id to its cost-setting entity. */
    public static Map<Long, String> getCostCfgTypeMap() {
        return new LinkedHashMap<>(COST_CFG_TYPES);
    }

    /** Every cost type with the same flag. */
    public static Map<Long, Boolean> getDefaultCostOrgControlMap(Boolean isOrgControl) {
        Map<Long, Boolean> controlMap = new LinkedHashMap<>();
        COST_CFG_TYPES.keySet().forEach(costTypeId -> controlMap.put(costTypeId, isOrgControl));
        return controlMap;
    }

    /** The per-type flags saved with the cost parameter, in their saved order. */
    public static Map<Long, Boolean> getCostOrgControlMap(Map<String, Object> paramMap) {
        Map<Long, Boolean> controlMap = new LinkedHashMap<>();
        Object rows = paramMap.get("entryentity");
        if (rows instanceof List) {
            for (Object row : (List<?>) rows) {
                DynamicObject entry = (DynamicObject) row;
                controlMap.put(entry.getLong("costcalset.id"), Boolean.TRUE.equals(entry.get("isorgcontrol")));
            }
        }
        return controlMap;
    }

    /**
     * The repeating settings of the cost type, one for each scheme and object with several usable
     * rows, under the type's id; empty when none repeats.
     */
    public static Map<Long, List<CostConfigRepeatDTO>> getCostConfigRepeatData(Long costTypeId) {
        Map<Long, List<CostConfigRepeatDTO>> repeatData = new LinkedHashMap<>();
        String entity = COST_CFG_TYPES.get(costTypeId);
        if (entity == null) {
            return repeatData;
        }
        Map<String, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject row : Store.query(entity, Arrays.asList(new QFilter("enable", "=", "1")))) {
            groups.computeIfAbsent(row.getLong("costadapter.id") + "/" + row.getLong("costobject.id"), key -> new ArrayList<>()).add(row);
        }
        List<CostConfigRepeatDTO> repeats = new ArrayList<>();
        groups.values().stream().filter(rows -> rows.size() > 1).forEach(rows -> {
            DynamicObject row = rows.get(0);
            CostConfigRepeatDTO repeat = new CostConfigRepeatDTO();
            repeat.setSourceTypeName(entity);
            repeat.setCostAdapterName(row.getString("costadapter.name"));
            repeat.setSourceName(row.getString("costobject.name"));
            repeat.setSourceNumber(row.getString("costobject.number"));
            repeat.setCreatOrobjNumber(row.getString("createorg.number"));
            repeats.add(repeat);
        });
        if (!repeats.isEmpty()) {
            repeatData.put(costTypeId, repeats);
        }
        return repeatData;
    }

    /** Replaces each repeat's setting entity by that entity's display name. */
    public static void buildCostConfigRepeat(Map<Long, List<CostConfigRepeatDTO>> repeatData) {
        repeatData.values().forEach(repeats -> repeats.forEach(repeat -> repeat.setSourceTypeName(
                EntityMetadataCache.getDataEntityType(repeat.getSourceTypeName()).getDisplayName().getLocaleValue())));
    }
}
