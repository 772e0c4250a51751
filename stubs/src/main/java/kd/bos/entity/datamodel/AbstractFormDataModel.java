/*
 * Stand-in for the platform's base of form data models: batch creation of entry rows from a
 * TableValueSetter, besides what IDataModel gives.
 */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {

    public abstract int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter);
}
