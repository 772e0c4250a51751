/*
 * Stand-in for the platform's view of a list; the host opens every list as one. Its selected and
 * focus rows are the rows the user selected (the first is the focus row).
 */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import standin.FormView;
import standin.Meta;

public class ListView extends FormView implements IListView {

    public ListView(Meta meta, FormShowParameter showParameter, FormView parent) {
        super(meta, showParameter, parent);
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() {
        return getSelectedRows().isEmpty() ? null : getSelectedRows().get(0);
    }

    @Override
    public Object getFocusRowPkId() {
        return getSelectedRows().isEmpty() ? null : getSelectedRows().get(0).getPrimaryKeyValue();
    }

    /** Sets the filters again, then reads and logs the rows. */
    @Override
    public void refresh() {
        reload();
    }
}
