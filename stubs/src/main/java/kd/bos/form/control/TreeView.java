/*
 * Stand-in for the platform's tree view: the nodes it shows, the focused node (logged), the node
 * click listeners the host fires, and (on a tree list) the list's answer to an expanded node.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import standin.FormView;

public class TreeView extends Control {

    private final List<TreeNode> nodes = new ArrayList<>();

    private final List<TreeNodeClickListener> treeNodeClickListeners = new ArrayList<>();

    private final List<Consumer<RefreshNodeEvent>> refreshNodeListeners = new ArrayList<>();

    public void addNode(TreeNode node) {
        nodes.add(node);
        FormView.log("treenode " + getKey() + " " + node.getId() + " " + node.getText());
    }

    public void addNodes(List<TreeNode> nodes) {
        nodes.forEach(this::addNode);
    }

    public void deleteAllNodes() {
        nodes.clear();
        FormView.log("treeclear " + getKey());
    }

    public void focusNode(TreeNode node) {
        FormView.log("treefocus " + getKey() + " " + node.getId());
    }

    public void expand(String nodeId) {
        FormView.log("treeexpand " + getKey() + " " + nodeId);
    }

    public void showNode(String nodeId) {
        FormView.log("treeshow " + getKey() + " " + nodeId);
    }

    /** The client clicks the node after the current request: the node click listeners get it then. */
    public void treeNodeClick(String parentId, String nodeId) {
        TreeNodeEvent event = new TreeNodeEvent(this, nodeId);
        FormView.later(() -> treeNodeClickListeners.forEach(listener -> listener.treeNodeClick(event)));
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        treeNodeClickListeners.add(listener);
    }

    /** Host member: the listeners a node click goes to. */
    public List<TreeNodeClickListener> getTreeNodeClickListeners() {
        return treeNodeClickListeners;
    }

    /** Host member: a tree list's answer to an expanded node. */
    public void addRefreshNodeListener(Consumer<RefreshNodeEvent> listener) {
        refreshNodeListeners.add(listener);
    }

    /** Host member: the user expands the node, and the children the tree list gives show. */
    public void expandNode(String nodeId) {
        RefreshNodeEvent event = new RefreshNodeEvent(this, nodeId);
        refreshNodeListeners.forEach(listener -> listener.accept(event));
        if (event.getChildNodes() != null) {
            event.getChildNodes().forEach(this::addNode);
        }
    }
}
