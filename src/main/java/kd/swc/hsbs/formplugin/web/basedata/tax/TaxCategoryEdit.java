/*
 * Shows the taxconnectenumval field on the tax category edit form only when TaxDirectServiceHelper
 * reports the tax direct status as true, and hides it when that status is false or null.
 */
package kd.swc.hsbs.formplugin.web.basedata.tax;

import java.util.EventObject;

import kd.swc.hsbp.business.taxservice.TaxDirectServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 税种项目维护 edit 插件
 */
public class TaxCategoryEdit extends SWCDataBaseEdit {

    @Override
    public void beforeBindData(EventObject evt) {
        Boolean enable = TaxDirectServiceHelper.getTaxDirectEnableStatus();
        if (enable != null && enable) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"taxconnectenumval"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"taxconnectenumval"});
        }
    }

}
