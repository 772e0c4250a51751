/*
 * Stand-in for the platform's tree node: id, parent id, text, data and children, with the
 * look-ups of a node below it by id and by text.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private String id;

    private String parentid;

    private String text;

    private Object data;

    private boolean isOpened;

    private List<TreeNode> children;

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    /** This node or the node with this id below it, or null. */
    public TreeNode getTreeNode(String nodeId) {
        return getTreeNode(nodeId, Integer.MAX_VALUE);
    }

    /** This node or the node with this id at most this many levels below it, or null. */
    public TreeNode getTreeNode(String nodeId, int level) {
        if (nodeId != null && nodeId.equals(id)) {
            return this;
        }
        if (children == null || level <= 0) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode node = child.getTreeNode(nodeId, level - 1);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    /** Adds to the list the nodes below this one, at most this many levels down, whose text holds the text. */
    public List<TreeNode> getTreeNodeListByText(List<TreeNode> list, String searchText, int level) {
        if (children == null || level <= 0) {
            return list;
        }
        for (TreeNode child : children) {
            if (child.text != null && child.text.contains(searchText)) {
                list.add(child);
            }
            child.getTreeNodeListByText(list, searchText, level - 1);
        }
        return list;
    }

    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    /** Removes the child with this id. */
    public void deleteChildNode(String childId) {
        if (children != null) {
            children.removeIf(child -> childId.equals(child.getId()));
        }
    }
}
