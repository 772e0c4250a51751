/*
 * Stand-in for the salary layer's base of plain form plug-ins: the app id of permission checks.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SWCBaseFormPlugin extends AbstractFormPlugin {

    public String getCheckRightAppId(String defaultAppId) {
        return SWCPermissionServiceHelper.getCheckRightAppId(getView(), defaultAppId);
    }
}
