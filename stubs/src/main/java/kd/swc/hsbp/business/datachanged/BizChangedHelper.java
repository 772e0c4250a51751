/*
 * Stand-in for the salary layer's business-change marker: it marks the rows of a data entity's
 * entries as changed by the business (added, here), so that the save takes them as new rows. The
 * host logs the mark with the entry and its row count.
 */
package kd.swc.hsbp.business.datachanged;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import standin.FormView;

public class BizChangedHelper {

    public enum OperateEnum {
        ADD
    }

    public static void operateBizChangedSet(DynamicObject dataEntity, List<String> entryKeys, OperateEnum operate) {
        entryKeys.forEach(key -> FormView.log("bizchanged " + key + " " + operate + " "
                + dataEntity.getDynamicObjectCollection(key).size()));
    }
}
