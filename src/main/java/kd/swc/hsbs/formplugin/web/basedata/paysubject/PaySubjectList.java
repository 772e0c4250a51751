/*
 * List view for payroll items that marks save and submit operations before they run. After the
 * base class handles the event, it sets the operation variable isSave to "true" for those two
 * keys, so the operation's later handling can tell them apart from other operations.
 */
package kd.swc.hsbs.formplugin.web.basedata.paysubject;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 薪酬项目的列表
 *
 */
public final class PaySubjectList extends SWCDataBaseList {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        final String key = formOperate.getOperateKey();
        switch (key) {
            case "save":
            case "submit":
                // "save" and "submit" share this line and fall through into an empty default, so
                // no other key gets the variable.
                formOperate.getOption().setVariableValue("isSave", "true");
            default:
        }
    }
}
