/*
 * Stand-in for the HR export framework's event before the template picker opens: the filters of
 * the template list.
 */
package kd.hr.expt.common.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeShowTemplateSelectListEventArgs {

    private List<QFilter> qFilterList;

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }
}
