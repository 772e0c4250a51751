/*
 * Stand-in for the platform's list control of a list form: the list's selected and focus rows,
 * and the row click listeners the host fires.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {

    private final List<ListRowClickListener> listRowClickListeners = new ArrayList<>();

    private IListView listView() {
        return (IListView) view;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return listView().getSelectedRows();
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return listView().getCurrentSelectedRowInfo();
    }

    public Object getFocusRowPkId() {
        return listView().getFocusRowPkId();
    }

    /** Binds the list's rows again (logged). */
    public void bindData(Object args) {
        listView().refresh();
    }

    /** The number of rows the list shows. */
    public int queryBillDataCount() {
        return ((ListView) view).getListRowCount();
    }

    public void addListRowClickListener(ListRowClickListener listener) {
        listRowClickListeners.add(listener);
    }

    /** Host member: the listeners a row click goes to. */
    public List<ListRowClickListener> getListRowClickListeners() {
        return listRowClickListeners;
    }
}
