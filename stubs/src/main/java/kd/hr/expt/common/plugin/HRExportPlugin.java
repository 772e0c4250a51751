/*
 * Stand-in for the HR layer's export plug-in: the export framework's events, each a no-op unless
 * the plug-in overrides it.
 */
package kd.hr.expt.common.plugin;

public interface HRExportPlugin {

    default void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void afterQueryData(AfterQueryDataEventArgs args) {
    }
}
