/*
 * Stand-in for the HR history task's parameter: the entity and the business objects whose
 * versions take effect.
 */
package kd.hr.hbp.common.model.history.task;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisVersionEffectTaskParam {

    private final String entityNumber;

    private final List<DynamicObject> boDataList;

    public HisVersionEffectTaskParam(String entityNumber, List<DynamicObject> boDataList) {
        this.entityNumber = entityNumber;
        this.boDataList = boDataList;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public List<DynamicObject> getBoDataList() {
        return boDataList;
    }
}
