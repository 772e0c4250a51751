/*
 * Stand-in for the platform's model of a tree list's tree: its root node and the current node.
 */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

public interface ITreeModel {

    TreeNode getRoot();

    void setRoot(TreeNode root);

    void setCurrentNodeId(Object nodeId);

    void addNodes(Object parentId, List<TreeNode> nodes);
}
