/*
 * Stand-in for the HR SDK's extension point of the employee F7 tree: an extension gives the org
 * set of the clicked node.
 */
package kd.sdk.hr.hrpi.business.extpoint.employeecontrol;

public interface IEmployeeF7TreeListExtPlugin {

    void onGetOrgSetByCurrentNode(F7TreeExtEventArgs args);
}
