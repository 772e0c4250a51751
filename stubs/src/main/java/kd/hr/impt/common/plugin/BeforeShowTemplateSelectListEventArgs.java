/*
 * Stand-in for the HR import framework's event before the template picker opens: as in the export
 * framework's event the filters of the template list, and its default display type.
 */
package kd.hr.impt.common.plugin;

public class BeforeShowTemplateSelectListEventArgs extends kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs {

    private String defaultDisplayType;

    /** Host member. */
    public String getDefaultDisplayType() {
        return defaultDisplayType;
    }

    public void setDefaultDisplayType(String defaultDisplayType) {
        this.defaultDisplayType = defaultDisplayType;
    }
}
