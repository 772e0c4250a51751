/*
 * Stand-in for the HR import framework's event before an imported reference is looked up: the
 * field, its base data entity and the filters of the lookup (null for none).
 */
package kd.hr.impt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs {

    private final String fieldId;

    private final String baseDataName;

    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, QFilter[] filters) {
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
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
