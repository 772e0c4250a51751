/*
 * Configures when candidate salary-setting documents are pushed. On binding it fills five labels
 * with localized guidance describing the two trigger points and their preconditions. When
 * pushcandsetsaltime changes to "beforeentry", the plugin forces pushcandsetsalstatus to "save"
 * and locks flexpanelap4. Any other value, including none, unlocks the panel again.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/**
 * Description: 候选人定薪参数编辑插件<br>
 */
public final class CandSetSalParamPlugin extends SingleParamBasePlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The label texts come from resource keys, so they are reloaded in the current language on
        // each bind.
        setText("labelap2", ResManager.loadKDString("1、入职流程中：当选择“入职流程中”，则会在启动入职后且入职同步结果为“同步成功”，"
            + "触发生成下推生成候选人定薪协作及候选人定薪申请单；", "CandSetSalParamPlugin_2",
            "swc-hsbs-formplugin", new Object[0]));
        setText("labelap3", ResManager.loadKDString("2、确认入职后：当选择“确认入职后”，则会在确认入职后且入职同步结果为“同步成功”，"
            + "触发下推生成候选人定薪协作及候选人定薪申请单；", "CandSetSalParamPlugin_3",
            "swc-hsbs-formplugin", new Object[0]));
        setText("labelap4", ResManager.loadKDString("3、注意事项：", "CandSetSalParamPlugin_4", "swc-hsbs-formplugin",
            new Object[0]));
        setText("labelap5", ResManager.loadKDString("1）触发自动生成候选人定薪协作及候选人定薪申请单，需在“HR通用服务-活动方案”"
            + "及“工作流”中维护定薪活动才会自动触发；", "CandSetSalParamPlugin_5", "swc-hsbs-formplugin",
            new Object[0]));
        setText("labelap6", ResManager.loadKDString("2）自动下推选择生成审批通过的单据，需满足页面提交并生效的业务校验，单据才能审批通过自动创建档案"
            + "并落存数据，若不满足页面提交并生效的校验，则会生成暂存的单据。", "CandSetSalParamPlugin_6",
            "swc-hsbs-formplugin", new Object[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if ("pushcandsetsaltime".equals(name)) {
            // The literal is compared first, so a null value falls through to the else branch and
            // re-enables the panel.
            if ("beforeentry".equals(getModel().getValue("pushcandsetsaltime"))) {
                // The value is written before the panel is disabled, so the locked panel shows
                // "save" rather than the earlier choice.
                getModel().setValue("pushcandsetsalstatus", "save");
                getView().setEnable(Boolean.FALSE, "flexpanelap4");
            } else {
                getView().setEnable(Boolean.TRUE, "flexpanelap4");
            }
        }
    }
}
