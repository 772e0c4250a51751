/*
 * After the "donothing_new" operation completes, this list plugin invokes the standard "new"
 * operation; every other operation key gets only the base handling.
 */
package kd.swc.hsbs.formplugin.web.basedata;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @Description 银行卡帐号变更原因
 */
public final class SWCBankAccountModifyReasonList extends SWCDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

        // The base handling runs first, so "new" is invoked only after it returns.
        super.afterDoOperation(afterDoOperationEventArgs);

        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "donothing_new":
                this.getView().invokeOperation("new");
                break;
        }
    }
}
