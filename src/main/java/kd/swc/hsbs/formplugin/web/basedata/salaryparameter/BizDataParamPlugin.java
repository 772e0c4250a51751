package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

/**
 * Description: 业务数据参数插件<br>
 */
public final class BizDataParamPlugin extends SingleParamBasePlugin {}
