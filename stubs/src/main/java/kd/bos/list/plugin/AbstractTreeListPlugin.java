/*
 * Stand-in for the platform's base of tree list plug-ins: initializeTree is fired as the list
 * registers its listeners.
 */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.list.ITreeListModel;
import kd.bos.mvc.list.TreeListModel;

public abstract class AbstractTreeListPlugin extends AbstractListPlugin {

    private ITreeListModel treeModel;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        initializeTree(e);
    }

    public void initializeTree(EventObject e) {
    }

    public ITreeListModel getTreeModel() {
        if (treeModel == null) {
            treeModel = new TreeListModel();
        }
        return treeModel;
    }
}
