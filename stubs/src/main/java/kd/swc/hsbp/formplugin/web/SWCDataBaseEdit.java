/*
 * Stand-in for the salary layer's base of edit-form plug-ins.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SWCDataBaseEdit extends AbstractFormPlugin {

    public String getCheckRightAppId(String defaultAppId) {
        return SWCPermissionServiceHelper.getCheckRightAppId(getView(), defaultAppId);
    }
}
