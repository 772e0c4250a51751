/*
 * Behaves as SingleParamBasePlugin, except that getChangeDesc returns the text stored under page
 * cache key swc_hsbs_changeDesc.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter.sit;

import kd.swc.hsbs.formplugin.web.basedata.salaryparameter.SingleParamBasePlugin;

public class TaxCalDeclareParamPlugin extends SingleParamBasePlugin {

    @Override
    protected String getChangeDesc() {
        return getView().getPageCache().get("swc_hsbs_changeDesc");
    }
}
