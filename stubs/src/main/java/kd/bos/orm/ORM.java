/*
 * Stand-in for the platform's ORM: new ids from the store's id generator.
 */
package kd.bos.orm;

import kd.bos.dataentity.metadata.IDataEntityType;
import standin.Store;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(IDataEntityType type, int count) {
        return Store.newIds(count);
    }
}
