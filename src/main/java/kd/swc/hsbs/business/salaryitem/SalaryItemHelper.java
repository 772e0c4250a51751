/*
 * Whether salary items are in use by calculation: a calculation rule (hsas_calrule) refers to an
 * item in a row of its item entry (entryentity.salaryitem), and a calculation formula
 * (hsas_calformula) names an item by its unique code in its formula text (originalformula).
 */
package kd.swc.hsbs.business.salaryitem;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 薪酬项目帮助类
 */
public final class SalaryItemHelper {

    private static final String ENTITY_CAL_RULE = "hsas_calrule";

    private static final String ENTITY_CAL_FORMULA = "hsas_calformula";

    /**
     * 校验薪酬项目是否被计算规则或计算公式引用
     *
     * @param itemMap 薪酬项目id与唯一编码
     * @return 被引用的薪酬项目id，无引用时为空集合
     */
    public Set<Long> checkIsUsedByCalRuleOrFormula(Map<Long, String> itemMap) {
        Set<Long> usedIds = new HashSet<>(itemMap.size());
        DynamicObject[] rules = new SWCDataServiceHelper(ENTITY_CAL_RULE).query("id,entryentity.salaryitem",
            new QFilter[] {new QFilter("entryentity.salaryitem", "in", itemMap.keySet())});
        for (DynamicObject rule : rules) {
            for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
                Long itemId = row.getLong("salaryitem.id");
                if (itemMap.containsKey(itemId)) {
                    usedIds.add(itemId);
                }
            }
        }
        for (Map.Entry<Long, String> item : itemMap.entrySet()) {
            if (usedIds.contains(item.getKey()) || SWCStringUtils.isEmpty(item.getValue())) {
                continue;
            }
            QFilter formulaFilter = new QFilter("originalformula", "like", "%" + item.getValue() + "%");
            if (new SWCDataServiceHelper(ENTITY_CAL_FORMULA).isExists(new QFilter[] {formulaFilter})) {
                usedIds.add(item.getKey());
            }
        }
        return usedIds;
    }
}
