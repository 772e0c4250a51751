/*
 * Stand-in for the salary layer's payroll task helper, on the store: a permission item is a
 * perm_permitem row (id, name).
 */
package kd.swc.hsbp.business.cal.helper;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class PayrollTaskHelper {

    /** The permission item's name, or its id when the item has no row. */
    public static String getPermItemName(String permItemId) {
        DynamicObject item = Store.load("perm_permitem", permItemId);
        return item == null ? permItemId : item.getString("name");
    }
}
