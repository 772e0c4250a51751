package kd.swc.hsbs.formplugin.web.policy.wage;

/**
 * 平均工资基础数据详情界面插件
 */
public final class AvgSocialWageEdit extends AbstractWageEdit {
}
