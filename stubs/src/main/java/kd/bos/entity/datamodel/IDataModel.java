/*
 * Stand-in for the platform's data model of a form. kd.bos.mvc.bill.BillModel implements it.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity();

    Object getValue(String key);

    void setValue(String key, Object value);

    void setDataChanged(boolean changed);
}
