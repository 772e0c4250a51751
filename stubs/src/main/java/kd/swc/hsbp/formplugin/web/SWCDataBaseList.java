/*
 * Stand-in for the salary layer's base of list plug-ins.
 */
package kd.swc.hsbp.formplugin.web;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

public class SWCDataBaseList extends AbstractListPlugin {

    public String getCheckRightAppId(String defaultAppId) {
        return SWCPermissionServiceHelper.getCheckRightAppId(getView(), defaultAppId);
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((IListView) getView()).getSelectedRows();
    }
}
