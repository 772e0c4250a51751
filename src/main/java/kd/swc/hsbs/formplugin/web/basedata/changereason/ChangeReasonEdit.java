/*
 * Edit-form plugin for change reasons that controls when the number and business-field controls
 * are editable and narrows the business-field picker. The controls are enabled on a new record and
 * disabled once a saved record is loaded. registerListener makes this plugin the before-F7
 * listener of the business field, so beforeF7Select runs each time that picker opens and hides
 * groups 1010 and 1080.
 */
package kd.swc.hsbs.formplugin.web.basedata.changereason;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * @description 变动原因
 */
public final class ChangeReasonEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    private static final String BTN_CLOSE = "btnclose";

    private static final String KEY_BUSSINESSFIELD = "bussinessfield";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // The listener has to be attached here, during registration; otherwise beforeF7Select
        // never fires for this field.
        BasedataEdit businessField = this.getControl(KEY_BUSSINESSFIELD);
        businessField.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // New records may set their number and business field; afterLoadData locks the same two
        // keys for saved records.
        getView().setEnable(Boolean.TRUE, "number", "bussinessfield");
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        getView().setEnable(Boolean.FALSE, "number", "bussinessfield");
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        switch (name){
            case KEY_BUSSINESSFIELD:
                ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
                // The same two group ids are excluded in ChangeReasonListPlugin, so change both
                // places together.
                List<Long> groupIds = new ArrayList<>(2);
                groupIds.add(1010L);
                groupIds.add(1080L);
                List<QFilter> filters = new ArrayList<>(1);
                filters.add(new QFilter("group.id", "not in", groupIds));
                // The same filter list is given to the tree and to the list, so the excluded
                // groups disappear from the navigation tree and from the rows alike.
                showParameter.getTreeFilterParameter().setQFilters(filters);
                showParameter.getListFilterParameter().setQFilters(filters);
                break;
        }
    }

}
