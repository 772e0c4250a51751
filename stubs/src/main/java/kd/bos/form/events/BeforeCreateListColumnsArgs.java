/*
 * Stand-in for the platform's event before a list creates its columns.
 */
package kd.bos.form.events;

import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs {

    private List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    public List<IListColumn> getListColumns() {
        return listColumns;
    }

    public void setListColumns(List<IListColumn> listColumns) {
        this.listColumns = listColumns;
    }

    /** The column of this field, or null. */
    public IListColumn getListColumn(String key) {
        return listColumns.stream().filter(column -> key.equals(column.getListFieldKey())).findFirst().orElse(null);
    }
}
