/*
 * Tree helpers of the module's tree lists. getSubNodes gives the id of a node and of every node
 * below it, as Long, so that a list can be filtered by the clicked node's whole subtree.
 */
package kd.swc.hsbs.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public final class TreeUtils {

    private TreeUtils() {
    }

    /**
     * 获取节点及其所有下级节点的id
     *
     * @param node 树节点
     * @return 节点id集合，节点为空时返回空集合
     */
    public static List<Long> getSubNodes(TreeNode node) {
        List<Long> ids = new ArrayList<>(16);
        if (node == null) {
            return ids;
        }
        ids.add(Long.valueOf(node.getId()));
        List<TreeNode> children = node.getChildren();
        if (children != null) {
            for (TreeNode child : children) {
                ids.addAll(getSubNodes(child));
            }
        }
        return ids;
    }
}
