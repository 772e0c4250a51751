/*
 * Stand-in for the salary layer's export of failed pay-setting updates: the failures become a
 * temporary file (a store row of "bos_tempfile" holding them), whose download URL is returned;
 * no failures give "".
 */
package kd.swc.hsbp.business.paysetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public final class PaySalarySettingExportHelper {

    private PaySalarySettingExportHelper() {
    }

    public static String getUploadUrl(List<Map<String, Object>> failList) {
        if (failList == null || failList.isEmpty()) {
            return "";
        }
        DynamicObject file = new DynamicObject(new DynamicObjectType("bos_tempfile"));
        file.set("content", new ArrayList<>(failList));
        Store.save(file);
        return "tempfile/download.do?id=" + file.getPkValue();
    }
}
