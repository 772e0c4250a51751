/*
 * Stand-in for the salary layer's operation log: each entry is an swc_oplog row (app, entity,
 * operation, number, description) in the store and an "oplog" line in the effect log.
 */
package kd.swc.hsbp.business.log;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import standin.FormView;
import standin.Store;

public class SWCOpLogServiceHelper {

    public static void addOpLog(String appId, String entity, String operateKey, String number, MultiLangEnumBridge description) {
        DynamicObject log = new DynamicObject(new DynamicObjectType("swc_oplog"));
        log.set("app", appId);
        log.set("entity", entity);
        log.set("operate", operateKey);
        log.set("number", number);
        log.set("description", description.loadKDString());
        Store.save(log);
        FormView.log("oplog " + appId + " " + entity + " " + operateKey + " " + description.loadKDString());
    }
}
