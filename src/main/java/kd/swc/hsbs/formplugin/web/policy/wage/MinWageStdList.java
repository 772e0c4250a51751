package kd.swc.hsbs.formplugin.web.policy.wage;

/**
 * 最低工资标准基础数据列表界面
 */
public final class MinWageStdList extends AbstractWageList {

}
