/*
 * Stand-in for the HR import framework's event before the template picker opens: the filters of
 * the template list and its default display type.
 */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BeforeShowTemplateSelectListEventArgs {

    private List<QFilter> qFilterList;

    private String defaultDisplayType;

    public List<QFilter> getqFilterList() {
        return qFilterList;
    }

    public void setqFilterList(List<QFilter> qFilterList) {
        this.qFilterList = qFilterList;
    }

    /** Host member. */
    public String getDefaultDisplayType() {
        return defaultDisplayType;
    }

    public void setDefaultDisplayType(String defaultDisplayType) {
        this.defaultDisplayType = defaultDisplayType;
    }
}
