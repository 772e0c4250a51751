/*
 * Stand-in for the platform's operation mutex: a lock taken for an entity's operation on a data
 * object is a bos_datamutex store row (dataobjid, groupid, entitykey, operationkey, userid), as
 * DataMutex reads it. The group of an entity's operation is the operation key.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mutex.DataMutex;
import standin.FormView;
import standin.Store;

public class MutexHelper {

    public static String getMutexGroupId(String entityKey, String operationKey) {
        return operationKey;
    }

    /** Takes the lock unless another holds it; false and the holder in the message then. */
    public static boolean require(String entityKey, Object dataObjId, String operationKey, StringBuilder message) {
        String id = String.valueOf(dataObjId);
        if (DataMutex.create().getLockInfo(id, getMutexGroupId(entityKey, operationKey), entityKey) != null) {
            message.append(entityKey).append(' ').append(id).append(" is locked");
            return false;
        }
        DynamicObject lock = new DynamicObject(new DynamicObjectType("bos_datamutex"));
        lock.set("dataobjid", id);
        lock.set("groupid", getMutexGroupId(entityKey, operationKey));
        lock.set("entitykey", entityKey);
        lock.set("operationkey", operationKey);
        lock.set("userid", 1L);
        Store.save(lock);
        FormView.log("lock " + id + " " + operationKey);
        return true;
    }

    public static boolean release(String entityKey, String operationKey, String dataObjId) {
        return DataMutex.create().release(dataObjId, entityKey, operationKey);
    }
}
