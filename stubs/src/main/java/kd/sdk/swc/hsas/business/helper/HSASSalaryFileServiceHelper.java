/*
 * Stand-in for the salary accounting app's salary-file service, on the store. updatePaySetting
 * points the pay setting ("hsas_paysetting") of each salary file ("hsas_salaryfile": employee,
 * number) of the given employees at the employee's usable bank card (current, enabled, not
 * deleted; the latest by createtime), one result a file: success; "Warning" when the employee has
 * several usable cards; "Error" when none. An employee without a salary file gets one failed
 * result without a file number. With isVerifyPerm a file denied by perm_deny
 * {"entity":"hsas_salaryfile","item":<file number>} is left out.
 */
package kd.sdk.swc.hsas.business.helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public final class HSASSalaryFileServiceHelper {

    private HSASSalaryFileServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> updatePaySetting(Map<String, Object> param) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        boolean verifyPerm = Boolean.TRUE.equals(param.get("isVerifyPerm"));
        for (Object employee : (List<Object>) param.get("employeeIdList")) {
            long employeeId = ((Number) employee).longValue();
            List<DynamicObject> files = Store.query("hsas_salaryfile", List.of(new QFilter("employee", "=", employeeId)));
            files.removeIf(file -> verifyPerm && !Store.query("perm_deny", List.of(new QFilter("entity", "=", "hsas_salaryfile"),
                    new QFilter("item", "=", file.getString("number")))).isEmpty());
            if (files.isEmpty()) {
                Map<String, Object> result = new HashMap<>();
                result.put("updateSuccess", Boolean.FALSE);
                result.put("errorMsg", "no salary file");
                resultList.add(result);
                continue;
            }
            List<DynamicObject> cards = Store.query("hsbs_perbankcard", List.of(new QFilter("employee", "=", employeeId),
                    new QFilter("iscurrentversion", "=", Boolean.TRUE), new QFilter("enable", "=", "1"),
                    new QFilter("isdelete", "=", Boolean.FALSE)));
            cards.sort(Comparator.comparing(card -> String.valueOf(card.get("createtime"))));
            for (DynamicObject file : files) {
                Map<String, Object> result = new HashMap<>();
                result.put("salaryFileId", file.getPkValue());
                result.put("salaryFileNumber", file.getString("number"));
                result.put("updateSuccess", cards.size() == 1);
                if (cards.isEmpty()) {
                    result.put("errorLevel", "Error");
                    result.put("errorMsg", "no usable bank card");
                } else {
                    if (cards.size() > 1) {
                        result.put("errorLevel", "Warning");
                        result.put("errorMsg", "several bank cards, the latest is used");
                    }
                    setPayCard(file, cards.get(cards.size() - 1), param.get("isHandUpdateBankCard"));
                }
                resultList.add(result);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("resultList", resultList);
        Map<String, Object> map = new HashMap<>();
        map.put("data", data);
        return map;
    }

    private static void setPayCard(DynamicObject file, DynamicObject card, Object handUpdate) {
        List<DynamicObject> settings = Store.query("hsas_paysetting", List.of(new QFilter("salaryfile", "=", file.getPkValue())));
        DynamicObject setting = settings.isEmpty() ? new DynamicObject(new DynamicObjectType("hsas_paysetting")) : settings.get(0);
        setting.set("salaryfile", file);
        setting.set("bankcard", card);
        setting.set("ishandupdate", Boolean.TRUE.equals(handUpdate));
        Store.save(setting);
    }
}
