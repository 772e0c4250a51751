/*
 * Stand-in for the platform's property list of an entity type, found also by name.
 */
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {

    public IDataEntityProperty get(String name) {
        return stream().filter(property -> property.getName().equals(name)).findFirst().orElse(null);
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    public boolean tryGetValue(String name, RefObject<IDataEntityProperty> property) {
        property.setValue(get(name));
        return property.getValue() != null;
    }
}
