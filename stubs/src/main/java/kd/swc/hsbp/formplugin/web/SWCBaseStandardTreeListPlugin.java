/*
 * Stand-in for the salary layer's base of tree lists (a tree "treeview" beside the list): on
 * initialize the tree is built (initializeTree), an expanded node asks refreshNode for its
 * children, and a node click builds the list's tree filter (buildTreeListFilter) and lists the
 * rows again. The platform adds no filter of its own here, so a cancel changes nothing.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;

public class SWCBaseStandardTreeListPlugin extends SWCDataBaseList implements SearchEnterListener, TreeNodeClickListener {

    private final TreeModel treeModel = new TreeModel();

    public ITreeModel getTreeModel() {
        return treeModel;
    }

    @Override
    public void initialize() {
        initializeTree(new EventObject(this));
    }

    @Override
    public void registerListener(EventObject e) {
        TreeView treeView = getView().getControl("treeview");
        treeView.addRefreshNodeListener(this::refreshNode);
    }

    public void initializeTree(EventObject e) {
    }

    public void refreshNode(RefreshNodeEvent e) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        treeModel.setCurrentNodeId(evt.getNodeId());
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(evt.getNodeId());
        buildTreeListFilter(event);
        List<QFilter> treeFilters = ((ListShowParameter) getView().getFormShowParameter()).getTreeFilterParameter().getQFilters();
        treeFilters.clear();
        treeFilters.addAll(event.getQFilters());
        ((IListView) getView()).refresh();
    }

    /** The tree's nodes below its root. */
    private static final class TreeModel implements ITreeModel {

        private TreeNode root;

        private Object currentNodeId;

        @Override
        public TreeNode getRoot() {
            return root;
        }

        @Override
        public void setRoot(TreeNode root) {
            this.root = root;
        }

        @Override
        public void setCurrentNodeId(Object nodeId) {
            this.currentNodeId = nodeId;
        }

        @Override
        public void addNodes(Object parentId, List<TreeNode> nodes) {
            TreeNode parent = root.getTreeNode(String.valueOf(parentId));
            nodes.forEach(parent::addChild);
        }
    }
}
