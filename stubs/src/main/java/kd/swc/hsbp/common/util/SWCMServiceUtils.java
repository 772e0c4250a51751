/*
 * Stand-in for the salary layer's calls to the services of other apps. Each call the project
 * makes does that service's work on the store:
 * - hrcs IHRCSService.queryPromptForString(entity, control, data): the prompt texts configured for
 *   that control of that entity (hrcs_prompt rows: entity, control, prompt), in id order;
 * - hpdi IHPDIBizDataService.getUsedBizItemsFromBizItemGroup({bizItemGroupId, bizItemIds}):
 *   {bizItemIdsUsed: the ids among bizItemIds that business data of that group uses} (hpdi_bizdata
 *   rows: bizitemgroup, bizitem).
 */
package kd.swc.hsbp.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class SWCMServiceUtils {

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        if ("hrcs".equals(appId) && "IHRCSService".equals(serviceName) && "queryPromptForString".equals(methodName)) {
            List<String> prompts = new ArrayList<>();
            Store.query("hrcs_prompt", Arrays.asList(new QFilter("entity", "=", args[0]), new QFilter("control", "=", args[1])))
                    .forEach(row -> prompts.add(row.getString("prompt")));
            return prompts;
        }
        throw new IllegalArgumentException("no service " + appId + " " + serviceName + "." + methodName);
    }

    @SuppressWarnings("unchecked")
    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] args) {
        if ("hpdi".equals(appId) && "IHPDIBizDataService".equals(serviceName) && "getUsedBizItemsFromBizItemGroup".equals(methodName)) {
            Map<String, Object> params = (Map<String, Object>) args[0];
            Set<Long> used = new HashSet<>();
            List<DynamicObject> rows = Store.query("hpdi_bizdata", Arrays.asList(
                    new QFilter("bizitemgroup.id", "=", params.get("bizItemGroupId")),
                    new QFilter("bizitem.id", "in", params.get("bizItemIds"))));
            rows.forEach(row -> used.add(row.getLong("bizitem.id")));
            Map<String, Object> result = new HashMap<>();
            result.put("bizItemIdsUsed", used);
            return result;
        }
        throw new IllegalArgumentException("no service " + appId + " " + serviceName + "." + methodName);
    }
}
