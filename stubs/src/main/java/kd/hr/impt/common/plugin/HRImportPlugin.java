/*
 * Stand-in for the HR layer's import plug-in: the import framework's events, each a no-op unless
 * the plug-in overrides it.
 */
package kd.hr.impt.common.plugin;

public interface HRImportPlugin {

    default void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
    }

    default void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
    }

    default void beforeCallOperation(BeforeCallOperationEventArgs args) {
    }

    default void afterCallOperation(AfterCallOperationEventArgs args) {
    }
}
