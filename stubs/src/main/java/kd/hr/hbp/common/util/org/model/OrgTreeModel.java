/*
 * Stand-in for the HR layer's model of an org tree: its entities and the node clicked last.
 */
package kd.hr.hbp.common.util.org.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class OrgTreeModel {

    private final String mainEntity;

    private Object currentNodeId;

    public OrgTreeModel(String structEntity, String mainEntity, boolean showVirtual, Boolean containsSub, boolean lazyLoad) {
        this.mainEntity = mainEntity;
    }

    public Object getCurrentNodeId() {
        return currentNodeId;
    }

    /** Host member: the tree's node click. */
    public void setCurrentNodeId(Object currentNodeId) {
        this.currentNodeId = currentNodeId;
    }

    /** Host member: the org of the node and every org under it (rows of the org entity point to their parent through "parentorg"). */
    public List<Long> getOrgIdsUnder(Object nodeId) {
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(Long.valueOf(nodeId.toString()));
        for (int i = 0; i < orgIds.size(); i++) {
            for (DynamicObject org : Store.query(mainEntity, List.of(new QFilter("parentorg.id", "=", orgIds.get(i))))) {
                orgIds.add(org.getLong("id"));
            }
        }
        return orgIds;
    }
}
