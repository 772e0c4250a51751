/*
 * Stand-in for the platform's attachment panel. Its attachments are plain maps (name, url, ...);
 * the host fills it from the form's "attachments" parameter, as a change page is opened with.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.FormView;

public class AttachmentPanel extends Control {

    private List<Map<String, Object>> attachments;

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getAttachmentData() {
        if (attachments == null) {
            Object given = view.getFormShowParameter().getCustomParam("attachments");
            attachments = given == null ? new ArrayList<>() : new ArrayList<>((List<Map<String, Object>>) given);
        }
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        getAttachmentData();
        attachments.remove(attachment);
        FormView.log("attachment removed " + attachment.get("name"));
    }
}
