/*
 * Parameter form for salary decision and adjustment that, after the base binding, replaces the
 * text of label labelap3 with a localized note on how data is split when type-based splitting is
 * switched off.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪表单参数设置插件
 */
public class SalaryDecAdjParamPlugin extends SingleParamBasePlugin {
    /**
     * 界面初始化
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 标签
        setText("labelap3", ResManager.loadKDString("2. 按定薪、调薪类型切割定调薪数据开关关闭，无论定调薪类型是定薪或调薪，均使用本次定调薪项目最早生效日期-1，"
                + "切割上一次相同的定调薪项目的方式进行切割。", "SalaryDecAdjParamPlugin_0", "swc-hsbs-formplugin", new Object[0]));

    }
}
