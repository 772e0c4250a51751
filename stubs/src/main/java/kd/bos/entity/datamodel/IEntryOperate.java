/*
 * Stand-in for the platform's entry row operations of a data model.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IEntryOperate {

    DynamicObjectCollection getEntryEntity(String entryKey);

    void deleteEntryRows(String entryKey, int[] rows);
}
