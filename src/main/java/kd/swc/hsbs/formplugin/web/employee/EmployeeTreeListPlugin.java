/*
 * Before the admin-org tree is built, sets the custom parameter listPermProKey to
 * hsbs_empposorgrel.adminorg and caches the show parameter so that super.initializeTree can read
 * it.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.EventObject;

import kd.swc.hsbp.formplugin.web.SWCAdminOrgTreeNewList;

public final class EmployeeTreeListPlugin extends SWCAdminOrgTreeNewList {
    
    @Override
    public void initializeTree(EventObject e) {
    	String propKey = "hsbs_empposorgrel.adminorg";
        this.getView().getFormShowParameter().setCustomParam("listPermProKey", propKey);
        this.getView().cacheFormShowParameter();
        super.initializeTree(e);
    }

}
