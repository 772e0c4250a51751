/*
 * Stand-in for the HR layer's base data settings, on the store: an entity needs audit when an
 * hbp_basedataconfig row (entity, audit) says "1".
 */
package kd.hr.hbp.business.util;

import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class HRBaseDataConfigUtil {

    public static boolean getAudit(String entityId) {
        return Store.query("hbp_basedataconfig", Arrays.asList(new QFilter("entity", "=", entityId))).stream()
                .anyMatch(row -> "1".equals(row.getString("audit")));
    }
}
