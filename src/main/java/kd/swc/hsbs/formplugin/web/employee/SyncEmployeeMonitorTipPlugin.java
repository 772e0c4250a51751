/*
 * The view-monitor button sends its own key back to the parent view as returned data and then
 * closes this form, so the parent can tell from that value that the user asked to see the monitor.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 同步人员监控提示插件.
 */
public final class SyncEmployeeMonitorTipPlugin extends AbstractFormPlugin {

    private static final String KEY_BTNVIEWSYNCMONITOR = "btn_viewsyncmonitor";

    @Override
    public void initialize() {
        // Click events for the button only reach click after it is registered here.
        this.addClickListeners(new String[]{KEY_BTNVIEWSYNCMONITOR});
    }

    @Override
    public void click(EventObject evt) {
        String source = ((Control) evt.getSource()).getKey();
        if (KEY_BTNVIEWSYNCMONITOR.equals(source)) {
            this.getView().returnDataToParent(KEY_BTNVIEWSYNCMONITOR);
            this.getView().close();
        }
    }
}
