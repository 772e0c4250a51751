/*
 * Stand-in for the HR SDK's arguments of the employee F7 tree extension point: the clicked node,
 * the org ids under it, and the org set the extensions return.
 */
package kd.sdk.hr.hrpi.business.extpoint.employeecontrol;

import java.util.List;
import java.util.Set;

public class F7TreeExtEventArgs {

    private final Long nodeId;

    private final List<Long> orgIds;

    private Set<Long> retOrgSet;

    public F7TreeExtEventArgs(Long nodeId, List<Long> orgIds) {
        this.nodeId = nodeId;
        this.orgIds = orgIds;
    }

    public Set<Long> getRetOrgSet() {
        return retOrgSet;
    }

    public void setRetOrgSet(Set<Long> retOrgSet) {
        this.retOrgSet = retOrgSet;
    }
}
