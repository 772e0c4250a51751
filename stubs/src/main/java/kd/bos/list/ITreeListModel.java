/*
 * Stand-in for the platform's model of a tree list's left tree: its filters.
 */
package kd.bos.list;

import java.util.List;

import kd.bos.orm.query.QFilter;

public interface ITreeListModel {

    List<QFilter> getTreeFilter();
}
