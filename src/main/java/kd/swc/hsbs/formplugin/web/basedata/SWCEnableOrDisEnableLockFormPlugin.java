/*
 * After data binding, switches the edit form into view mode for locked records. Locked records are
 * those with enable "0", or enable "1" when the form is not in add-new status. For these it hides
 * the save and cancel buttons, shows close, and sets the bill status to view.
 */
package kd.swc.hsbs.formplugin.web.basedata;

import java.util.EventObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

public final class SWCEnableOrDisEnableLockFormPlugin extends SWCDataBaseEdit {

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        lockFormIfEnableOrDisEnable();
    }

    /**
     * 启用和禁用的数据将不允许修改
     */
    private void lockFormIfEnableOrDisEnable() {
        String enable = this.getModel().getDataEntity().getString("enable");
        // 获取当前操作状态
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // For example, a record being added with enable "1" stays editable, while an existing
        // record with "1" is locked. Enable "0" locks the form in any status, and other values
        // never lock it.
        if ((OperationStatus.ADDNEW != status && "1".equals(enable))
            || "0".equals(enable)) {
            // 总是处在查看模式下
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            this.getView().setVisible(Boolean.FALSE, "btnsave", "btncancel");
            this.getView().setVisible(Boolean.TRUE, "btnclose");
            ((IBillView)this.getView()).setBillStatus(BillOperationStatus.VIEW);
        }
    }
}
