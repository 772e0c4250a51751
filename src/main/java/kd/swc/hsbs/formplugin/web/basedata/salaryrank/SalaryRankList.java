/*
 * Adds a query filter so the list shows only rows whose type field equals STANDARD.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryrank;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 对应单据：薪酬级别管理
 **/
public final class SalaryRankList extends SWCDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event) {
        event.addCustomQFilter(new QFilter("type", "=", "STANDARD"));
    }
}
