/*
 * Stand-in for the salary layer's show-form helper: the show parameters of its operation-result
 * form (an operation name, a title and one line a message) and of its operation-confirm form,
 * whose close returns Boolean.TRUE when the user confirms; and whether a record still exists.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import standin.Meta;
import standin.Store;

public class SWCShowFormServiceHelper {

    private static final String FORM_OPERATION_RESULT = "hsbp_operationresult";

    private static final String FORM_OPERATION_CONFIRM = "hsbp_operationconfirm";

    public static FormShowParameter getOperationResultParameter(String operateName, String title, List<String> messages) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM_OPERATION_RESULT);
        parameter.getCustomParams().put("operateName", operateName);
        parameter.getCustomParams().put("title", title);
        parameter.getCustomParams().put("messages", messages);
        return parameter;
    }

    public static FormShowParameter getOperationConfirmParameter(CloseCallBack closeCallBack, String operateName, String title,
            List<String> messages, boolean showCancel) {
        FormShowParameter parameter = getOperationResultParameter(operateName, title, messages);
        parameter.setFormId(FORM_OPERATION_CONFIRM);
        parameter.getCustomParams().put("showCancel", showCancel);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    public static boolean isExists(Object pk, String formId) {
        return pk != null && Store.load(Meta.of(formId).getEntity(), pk) != null;
    }
}
