/*
 * Stand-in for the platform's tree list model: the tree's filters are the list's tree filters
 * (its show parameter's), and its query parameters (such as "order") a map.
 */
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.list.ITreeListModel;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class TreeListModel implements ITreeListModel {

    private final ListShowParameter showParameter;

    private final Map<String, Object> queryParas = new HashMap<>();

    public TreeListModel(ListShowParameter showParameter) {
        this.showParameter = showParameter;
    }

    @Override
    public List<QFilter> getTreeFilter() {
        return showParameter.getTreeFilterParameter().getQFilters();
    }

    public Map<String, Object> getQueryParas() {
        return queryParas;
    }
}
