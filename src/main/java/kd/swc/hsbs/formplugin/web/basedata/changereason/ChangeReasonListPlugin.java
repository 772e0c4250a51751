/*
 * List plugin for change reasons that narrows the filter-panel picker for the business field.
 * Whether the user filters by id or by name, the picker excludes groups 1010 and 1080, the same
 * groups the edit form's picker excludes.
 */
package kd.swc.hsbs.formplugin.web.basedata.changereason;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @Description 变动原因
 */
public final class ChangeReasonListPlugin extends SWCDataBaseList {

    private static final String BUSSINESSFIELD_ID = "bussinessfield.id";
    private static final String BUSSINESSFIELD_NAME = "bussinessfield.name";

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String fieldName = args.getFieldName();
        switch (fieldName){
            case BUSSINESSFIELD_ID:
            case BUSSINESSFIELD_NAME:
                this.addBussinessfieldFilters(args);
                break;
        }

    }

    private void addBussinessfieldFilters(BeforeFilterF7SelectEvent args){
        // The filter is appended to the event's own list rather than replacing it, so filters
        // added by the superclass call stay in effect.
        List<QFilter> filters = args.getQfilters();
        List<Long> groupIds = new ArrayList<>(2);
        groupIds.add(1010L);
        groupIds.add(1080L);
        QFilter filter = new QFilter("group.id", "not in", groupIds);
        filters.add(filter);
    }
}
