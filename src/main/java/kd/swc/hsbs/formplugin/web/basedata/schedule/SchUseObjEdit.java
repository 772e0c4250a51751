/*
 * Edits a use object (适用对象) record for schedule configs. When the use object base data changes,
 * its number is copied into the entity field. When the task definition changes, its class name is
 * instantiated and the user is warned if the instance is not a SwcBizAbstractTask. Saving system
 * preset data is refused while the form is in edit status.
 */
package kd.swc.hsbs.formplugin.web.basedata.schedule;

import java.util.Locale;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.schedule.SwcBizAbstractTask;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 适用对象单据编辑
 * 
 */
public final class SchUseObjEdit extends SWCDataBaseEdit {

    private static final String USE_OBJ = "useobj";
    private static final String ENTITY = "entity";
    private static final String TASKDEFINE = "taskdefine";

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        String name = evt.getProperty().getName();
        if (USE_OBJ.equals(name)) {
            // Reads the new value from the data entity; a cleared use object sets entity to an
            // empty string rather than null.
            DynamicObject useObj = getModel().getDataEntity().getDynamicObject(USE_OBJ);
            if (useObj != null) {
                this.getModel().setValue(ENTITY, useObj.getString("number"));
            } else {
                this.getModel().setValue(ENTITY, "");
            }
        }
        // 校验任务定义实现，必须实现接口kd.swc.hsbp.business.schedule.SwcBizAbstractTask
        else if (TASKDEFINE.equals(name)) {
            String className = getModel().getDataEntity().getString("taskdefine.classname");
            // A null instance also fails the instanceof test below and gets the same warning. The
            // warning does not undo the change, so the class name stays selected.
            Object taskInstance = TypesContainer.createInstance(className);
            if (!(taskInstance instanceof SwcBizAbstractTask)) {
                this.getView().showMessage(String.format(Locale.ROOT, ResManager
                    .loadKDString("类名%s没有实现接口kd.swc.hsbp.business.schedule.SwcBizAbstractTask。", "SchUseObjEdit_0",
                        "swc-hsbs-formplugin", new Object[0]), className));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 系统预置数据在编辑状态下不可保存
        if ("save".equals(operateKey) && getModel().getDataEntity().getBoolean("issyspreset")
            && OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus())) {
            // Only a save in edit status is cancelled for preset data; other statuses and other
            // operations pass through.
            args.setCancel(true);
            getView().showErrorNotification(
                ResManager.loadKDString("系统预置数据不可修改。", "SchUseObjEdit_1", "swc-hsbs-formplugin", new Object[0]));
        }
    }
}
