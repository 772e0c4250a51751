package kd.swc.hsbs.formplugin.web.policy.wage;

/**
 * 平均工资基础数据列表界面
 */
public final class AvgSocialWageList extends AbstractWageList {

}
