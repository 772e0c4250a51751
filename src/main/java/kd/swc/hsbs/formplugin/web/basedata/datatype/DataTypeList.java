/*
 * Narrows the data-type list when it opens as a bos_listf7 selection list, so that only a parent
 * form of hsbs_fetchitem can see the LONG data type.
 */
package kd.swc.hsbs.formplugin.web.basedata.datatype;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public final class DataTypeList extends SWCDataBaseList {

    public void setFilter(SetFilterEvent evt) {
        ListShowParameter parameter = (ListShowParameter)this.getView().getFormShowParameter();
        // An empty parent form id also gets the filter, which drops the record whose id equals the
        // LONG type's database id.
        if ("bos_listf7".equals(parameter.getFormId()) && (SWCStringUtils.isEmpty(parameter.getParentFormId()) || !"hsbs_fetchitem".equals(parameter.getParentFormId()))) {
            evt.getQFilters().add(new QFilter("id", "!=", DataTypeEnum.LONG.getDbId()));
        }
    }

}
