/*
 * Stand-in for the platform's event of a tree list building the filter of a clicked node: the
 * node's id, the filters a plug-in adds, and a cancel of the platform's own filter.
 */
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class BuildTreeListFilterEvent {

    private final Object nodeId;

    private final List<QFilter> qFilters = new ArrayList<>();

    private boolean cancel;

    public BuildTreeListFilterEvent(Object nodeId) {
        this.nodeId = nodeId;
    }

    public Object getNodeId() {
        return nodeId;
    }

    public void addQFilter(QFilter filter) {
        qFilters.add(filter);
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
