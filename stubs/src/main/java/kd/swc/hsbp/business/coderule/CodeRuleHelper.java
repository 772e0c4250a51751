/*
 * Stand-in for the salary layer's coding-rule helper, on the store: an entity's rule is a
 * bos_coderule row (entity, prefix, length, serial); each number takes the next serial, padded to
 * the length, behind the prefix.
 */
package kd.swc.hsbp.business.coderule;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class CodeRuleHelper {

    /** The next number of the object's entity rule, or null when the entity has no rule. */
    public static String getNumber(DynamicObject object, Long orgId) {
        String entity = object.getDataEntityType().getName();
        List<DynamicObject> rules = Store.query("bos_coderule", Arrays.asList(new QFilter("entity", "=", entity)));
        if (rules.isEmpty()) {
            return null;
        }
        DynamicObject rule = rules.get(0);
        int serial = rule.getInt("serial") + 1;
        rule.set("serial", serial);
        Store.save(rule);
        String prefix = rule.getString("prefix") == null ? "" : rule.getString("prefix");
        return prefix + String.format("%0" + Math.max(rule.getInt("length"), 1) + "d", serial);
    }
}
