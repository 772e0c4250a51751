/*
 * Parameter form for whether salary items may share a name, with a separator field and a formula
 * refresh action. The separator field is locked after every bind and after each successful save.
 * It is unlocked only while the user switches the allow flag on and the stored setting is still
 * off. The refresh action reads the stored setting, not the value on screen, and starts the
 * formula refresh with it.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbs.business.formula.service.FormulaRefreshService;

/**
 * 薪资项目重名参数设置
 *
 */
public final class SalaryItemDuplicateNameParamPlugin extends SingleParamBasePlugin {

    /** 是否允许薪资项目重名字段标识 */
    private static final String FIELD_ALLOW_DUPLICATE_NAME = "allowduplicatename";

    /** 重名标识字段标识 */
    private static final String FIELD_SEPARATOR = "duplicatenameseparator";

    /** 刷新公式按钮标识 */
    private static final String BAR_REFRESH_FORMULA = "barrefreshformula";

    /** 刷新公式操作标识 */
    private static final String OPKEY_REFRESH_FORMULA = "refreshformula";

    /**
     * afterBindData事件，初始化标识字段编辑状态
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The field is locked whatever values were loaded; only propertyChanged can unlock it.
        getView().setEnable(Boolean.FALSE, FIELD_SEPARATOR);
    }

    /**
     * 单据属性值发生改变后触发的方法
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if (FIELD_ALLOW_DUPLICATE_NAME.equals(name)) {
            // Only the first change entry is read, and any value other than Boolean.TRUE,
            // including null, counts as not allowed.
            Object newValue = args.getChangeSet()[0].getNewValue();
            boolean newAllowDuplicate = Boolean.TRUE.equals(newValue);
            // 获取已生效的设置状态
            boolean alreadyEnabled = SWCSalaryParameterServiceHelper.isAllowSalaryItemDuplicateName();

            // Example: with the stored setting off, ticking the box makes the separator editable.
            // With the stored setting already on, any toggle keeps it locked, so a separator
            // already in effect cannot be changed here.
            if (newAllowDuplicate && !alreadyEnabled) {
                getView().setEnable(Boolean.TRUE, FIELD_SEPARATOR);
            } else {
                getView().setEnable(Boolean.FALSE, FIELD_SEPARATOR);
            }
        }
    }

    /**
     * 操作执行完成后触发的事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        // 处理刷新公式操作
        if (OPKEY_REFRESH_FORMULA.equals(operateKey)) {
            // 获取已生效的设置状态
            boolean allowDuplicate = SWCSalaryParameterServiceHelper.isAllowSalaryItemDuplicateName();
            // The refresh starts without checking the operation result, and the method returns
            // before the save handling below. Unsaved changes to the allow flag have no effect
            // here, because the stored setting is used.
            FormulaRefreshService.asyncRefreshFormulas(allowDuplicate);
            this.getView().showSuccessNotification(
                    ResManager.loadKDString("公式刷新任务已触发，请稍候刷新页面查看结果。",
                            "SalaryItemDuplicateNameParamPlugin_1",
                            "swc-hsbs-formplugin", new Object[0]));
            return;
        }

        // 处理保存操作
        if (args.getOperationResult().isSuccess()) {
            switch (operateKey) {
                case "save":
                    // After a successful save the separator is locked again, matching its state
                    // after binding.
                    getView().showSuccessNotification(
                            ResManager.loadKDString("保存成功。",
                                    "SalarySlipParameterEdit_2",
                                    "swc-hsbs-formplugin", new Object[0]));
                    // 保存成功后重新设置标识字段为只读
                    getView().setEnable(Boolean.FALSE, FIELD_SEPARATOR);
                    break;
                default:
                    break;
            }
        }
    }
}
