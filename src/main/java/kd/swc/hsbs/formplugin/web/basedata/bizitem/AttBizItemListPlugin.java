/*
 * Restricts the business item list to records whose classification equals "1" by adding that
 * filter to every list query.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 考勤字段库列表插件
 */
public final class AttBizItemListPlugin extends SWCDataBaseList {

    @Override
    public void setFilter(SetFilterEvent e) {
        e.getQFilters().add(getClassificationFilter());
    }

    private QFilter getClassificationFilter() {
        return new QFilter("classification", "=", "1");
    }
}
