/*
 * Shows the cached change summary, not the model's, in the cancel confirm.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

public final class StdTableParamPlugin extends SingleParamBasePlugin {
	@Override
	protected String getChangeDesc() {
		return getView().getPageCache().get(CUSTOM_PARAM_KEY_CHANGE_DESC);
	}
}
