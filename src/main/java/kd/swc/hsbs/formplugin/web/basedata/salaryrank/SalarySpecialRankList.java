/*
 * Limits the list to rows whose type equals SPECIAL, the counterpart of the STANDARD filter in
 * SalaryRankList.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryrank;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 对应单据：特殊薪等管理
 **/
public final class SalarySpecialRankList extends SWCDataBaseList {
    private static final String HSBS_SALARYSPECIALRANK = "hsbs_salaryspecialrank";
    private static final String isSpecialRank          = "isSpecialRank";

    @Override
    public void setFilter(SetFilterEvent event) {
    	// Added as a custom filter on each setFilter call, on top of any filters the list already
    	// applies.
    	event.addCustomQFilter(new QFilter("type", "=", "SPECIAL"));
    }

}
