/*
 * Stand-in for the platform's event before one record is imported.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BeforeImportDataEventArgs extends EventObject {

    public BeforeImportDataEventArgs(Object source) {
        super(source);
    }
}
