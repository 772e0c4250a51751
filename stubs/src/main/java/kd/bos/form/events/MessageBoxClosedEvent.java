/*
 * Stand-in for the platform's event of a confirm being answered: the callback id, the answer and the
 * confirm's custom value.
 */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.MessageBoxResult;

public class MessageBoxClosedEvent extends EventObject {

    private final String callBackId;

    private final MessageBoxResult result;

    private final String customVaule;

    public MessageBoxClosedEvent(Object source, String callBackId, MessageBoxResult result, String customVaule) {
        super(source);
        this.callBackId = callBackId;
        this.result = result;
        this.customVaule = customVaule;
    }

    public String getCallBackId() {
        return callBackId;
    }

    public MessageBoxResult getResult() {
        return result;
    }

    /** The custom value the confirm was shown with. */
    public String getCustomVaule() {
        return customVaule;
    }
}
