/*
 * Stand-in for the HR import framework's event before an imported reference is looked up: the
 * field, and as in the export framework's event its base data entity and the filters of the lookup
 * (null for none).
 */
package kd.hr.impt.common.plugin;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs extends kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs {

    private final String fieldId;

    public BeforeQueryRefBdEventArgs(String fieldId, String baseDataName, QFilter[] filters) {
        super(baseDataName, filters);
        this.fieldId = fieldId;
    }

    public String getFieldId() {
        return fieldId;
    }
}
