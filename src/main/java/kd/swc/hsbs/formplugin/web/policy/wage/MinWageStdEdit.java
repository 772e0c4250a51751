package kd.swc.hsbs.formplugin.web.policy.wage;

/**
 * 最低工资标准基础数据详情界面插件
 */
public final class MinWageStdEdit extends AbstractWageEdit {

}
