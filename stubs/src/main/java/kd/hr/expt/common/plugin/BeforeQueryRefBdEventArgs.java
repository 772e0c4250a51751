/*
 * Stand-in for the HR export framework's event before the rows of a referenced base data entity
 * are looked up: the entity and the filters of the lookup (null for none).
 */
package kd.hr.expt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {

    private final String baseDataName;

    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String baseDataName, QFilter[] filters) {
        this.baseDataName = baseDataName;
        this.filters = filters;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
