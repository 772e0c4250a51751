/*
 * Stand-in for the platform's event before one record is imported; a plug-in asks here for
 * afterImportData to be fired.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BeforeImportDataEventArgs extends EventObject {

    private boolean fireAfterImportData;

    public BeforeImportDataEventArgs(Object source) {
        super(source);
    }

    public boolean isFireAfterImportData() {
        return fireAfterImportData;
    }

    public void setFireAfterImportData(boolean fireAfterImportData) {
        this.fireAfterImportData = fireAfterImportData;
    }
}
