/*
 * Adds nothing of its own; every event it handles comes from SingleParamBasePlugin.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter.sit;

import kd.swc.hsbs.formplugin.web.basedata.salaryparameter.SingleParamBasePlugin;

public final class SinSurRePayDetParamBasePlugin extends SingleParamBasePlugin {

}
