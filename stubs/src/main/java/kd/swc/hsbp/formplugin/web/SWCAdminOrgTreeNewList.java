/*
 * Stand-in for the salary layer's list with an admin org tree ("treeview") on its left.
 * initializeTree (fired as the list registers its listeners) reads the custom param
 * listPermProKey, the list's org property (default "adminorg"); a node click then filters the
 * list to rows whose org is the node's org or under it, and reloads it.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;

public class SWCAdminOrgTreeNewList extends SWCDataBaseList implements TreeNodeClickListener {

    private final OrgTreeModel treeModel = new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(),
            OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), false, Boolean.TRUE, false);

    private String orgProperty;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        TreeView treeView = getView().getControl("treeview");
        treeView.addTreeNodeClickListener(this);
        initializeTree(e);
    }

    public void initializeTree(EventObject e) {
        String listPermProKey = getView().getFormShowParameter().getCustomParam("listPermProKey");
        orgProperty = listPermProKey == null ? "adminorg" : listPermProKey;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        List<QFilter> treeFilters = ((ListShowParameter) getView().getFormShowParameter()).getTreeFilterParameter().getQFilters();
        treeFilters.clear();
        treeFilters.add(new QFilter(orgProperty + ".id", "in", treeModel.getOrgIdsUnder(evt.getNodeId())));
        BillList billList = getView().getControl("billlistap");
        billList.bindData(null);
    }
}
