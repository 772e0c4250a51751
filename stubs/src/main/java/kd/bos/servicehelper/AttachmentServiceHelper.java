/*
 * Stand-in for the platform's attachment service: the attachments of a record are store rows of
 * "bos_attachment" (formid, interid, name, url), given back as plain maps.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Store;

public final class AttachmentServiceHelper {

    private AttachmentServiceHelper() {
    }

    public static List<Map<String, Object>> getAttachmentsByExport(String formId, Object pkId) {
        QFilter filter = new QFilter("formid", "=", formId).and(new QFilter("interid", "=", String.valueOf(pkId)));
        List<Map<String, Object>> attachments = new ArrayList<>();
        Store.query("bos_attachment", List.of(filter)).forEach(row -> {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("name", row.get("name"));
            attachment.put("url", row.get("url"));
            attachments.add(attachment);
        });
        return attachments;
    }
}
