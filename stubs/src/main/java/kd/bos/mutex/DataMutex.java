/*
 * Stand-in for the platform's data lock service. The locks are store rows of bos_datamutex
 * (dataobjid, groupid, entitykey, operationkey, userid); a release is logged.
 */
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.FormView;
import standin.Store;

public class DataMutex implements Closeable {

    public static DataMutex create() {
        return new DataMutex();
    }

    /** The lock on the data object in that group and entity, as text values; null when there is none. */
    public Map<String, String> getLockInfo(String dataObjId, String groupId, String entityKey) {
        List<DynamicObject> locks = Store.query("bos_datamutex", List.of(new QFilter("dataobjid", "=", dataObjId),
                new QFilter("groupid", "=", groupId), new QFilter("entitykey", "=", entityKey)));
        if (locks.isEmpty()) {
            return null;
        }
        Map<String, String> info = new HashMap<>();
        locks.get(0).values().forEach((name, value) -> info.put(name, value == null ? null : value.toString()));
        return info;
    }

    public boolean release(String dataObjId, String entityKey, String operationKey) {
        List<DynamicObject> locks = Store.query("bos_datamutex", List.of(new QFilter("dataobjid", "=", dataObjId),
                new QFilter("entitykey", "=", entityKey), new QFilter("operationkey", "=", operationKey)));
        locks.forEach(lock -> Store.delete("bos_datamutex", lock.getPkValue()));
        if (!locks.isEmpty()) {
            FormView.log("unlock " + dataObjId + " " + operationKey);
        }
        return !locks.isEmpty();
    }

    @Override
    public void close() throws IOException {
    }
}
