/*
 * Before the tax category list builds its columns, removes the taxconnectenumval column unless the
 * tax direct status is true, so the list follows the same visibility rule as the edit form.
 */
package kd.swc.hsbs.formplugin.web.basedata.tax;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.swc.hsbp.business.taxservice.TaxDirectServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 税种项目维护 list 插件
 */
public class TaxCategoryList extends SWCDataBaseList {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        Boolean enable = TaxDirectServiceHelper.getTaxDirectEnableStatus();
        if (enable != null && enable) {
            return;
        }
        List<IListColumn> oldListColList = args.getListColumns();
        List<IListColumn> newListColList = new ArrayList<>(10);
        // Columns are copied in their original order into a new list, skipping only the one with
        // the matching key; the new list then replaces the original, and the initial capacity of
        // 10 only sizes its buffer.
        for (IListColumn oldListCol : oldListColList) {
            if ("taxconnectenumval".equals(oldListCol.getListFieldKey())) {
                continue;
            }
            newListColList.add(oldListCol);
        }
        args.setListColumns(newListColList);
    }
}
