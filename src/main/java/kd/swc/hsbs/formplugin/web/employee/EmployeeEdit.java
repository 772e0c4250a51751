/*
 * Hides the bar_revise toolbar item every time data is bound to the payroll employee edit page.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.EventObject;

import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 	计薪人员编辑页
 */
public final class EmployeeEdit extends SWCDataBaseEdit {

	@Override
	public void afterBindData(EventObject eventObject) {
		getView().setVisible(Boolean.FALSE, "bar_revise");
	}
}
