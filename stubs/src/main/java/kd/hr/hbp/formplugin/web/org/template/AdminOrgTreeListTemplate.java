/*
 * Stand-in for the HR layer's template of a list with an admin org tree ("treeview") on its left.
 * A node click keeps the node in the tree model, takes the list's tree filter from
 * buildNodeClickFilter and reloads the list; getAllOrgBoIdListFast gives the node's org and the
 * orgs under it, or null before any node is clicked.
 */
package kd.hr.hbp.formplugin.web.org.template;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public abstract class AdminOrgTreeListTemplate extends AbstractListPlugin implements TreeNodeClickListener, ListRowClickListener {

    private final OrgTreeModel treeModel;

    public AdminOrgTreeListTemplate(OrgTreeModel treeModel) {
        this.treeModel = treeModel;
    }

    public OrgTreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void registerListener(EventObject e) {
        TreeView treeView = getView().getControl("treeview");
        treeView.addTreeNodeClickListener(this);
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        treeModel.setCurrentNodeId(evt.getNodeId());
        QFilter filter = buildNodeClickFilter(new BuildTreeListFilterEvent(evt.getNodeId()));
        List<QFilter> treeFilters = ((ListShowParameter) getView().getFormShowParameter()).getTreeFilterParameter().getQFilters();
        treeFilters.clear();
        if (filter != null) {
            treeFilters.add(filter);
        }
        BillList billList = getView().getControl("billlistap");
        billList.bindData(null);
    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent filterEvent) {
        return null;
    }

    protected List<Long> getAllOrgBoIdListFast() {
        Object nodeId = treeModel.getCurrentNodeId();
        return nodeId == null ? null : treeModel.getOrgIdsUnder(nodeId);
    }
}
