/*
 * Stand-in for the platform's tree list model: the filters of the list's left tree (each one
 * added is logged as "treefilter"; they narrow the tree's nodes, not the list's rows) and its
 * query parameters (such as "order").
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.list.ITreeListModel;
import kd.bos.orm.query.QFilter;
import standin.FormView;

public class TreeListModel implements ITreeListModel {

    private final List<QFilter> treeFilter = new ArrayList<>() {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean add(QFilter filter) {
            FormView.log("treefilter " + filter);
            return super.add(filter);
        }
    };

    private final Map<String, Object> queryParas = new HashMap<>();

    @Override
    public List<QFilter> getTreeFilter() {
        return treeFilter;
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }
}
