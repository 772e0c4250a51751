/*
 * Blocks saving the snapshot parameter form while date control is on and the snapshot day range is
 * not positive. The check reads the current model entity in beforeDoOperation and cancels the
 * operation with a tip.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.EntityOperate;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * <p>1、保存时，如果启用了日期控制且快照时间范围不大于0，就取消保存并提示“请填写“快照时间范围””</p>
 */
public final class SnapshotParamPlugin extends SWCDataBaseEdit {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        EntityOperate op = (EntityOperate) args.getSource();
        String operateKey = op.getOperateKey();
        // The operation key is compared without regard to case, so both "save" and "SAVE" are
        // checked.
        if ("save".equalsIgnoreCase(operateKey)) {
            DynamicObject dataEntity = this.getModel().getDataEntity();
            // 是否控制日期
            Boolean isControl = (Boolean) dataEntity.getBoolean("iscontroldate");
            // 快照时间范围
            Integer dayCount = (Integer) dataEntity.getInt("daycount");
            // Example: with iscontroldate true, daycount 0 cancels the save and 7 lets it through;
            // with iscontroldate false, any daycount is saved.
            if (isControl && dayCount <= 0) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("请填写“快照时间范围”。", "SnapshotParamPlugin_0", "swc-hsbs-formplugin", new Object[0]));
            }
        }
    }
}
