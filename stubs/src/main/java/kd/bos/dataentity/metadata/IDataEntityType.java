/*
 * Stand-in for the platform's type metadata of a data entity: its name, caption and properties.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    LocaleString getDisplayName();

    DataEntityPropertyCollection getProperties();
}
