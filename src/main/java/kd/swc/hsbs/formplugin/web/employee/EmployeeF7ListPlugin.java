/*
 * Replaces the default behaviour of an employee selection list. A row click is cancelled, and the
 * display name of each selected row is replaced with the employee name, read in one batch query
 * against hsbs_employee. The list is limited to rows not flagged deleted and passing
 * BaseDataHisHelper's current-history filter. When no order is given, rows are sorted by
 * hsbs_assignment.sortcode ascending.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @description 关联员工F7列表，选中行名称改为姓名
 */
public final class EmployeeF7ListPlugin extends SWCDataBaseList{

    public void listRowClick(final ListRowClickEvent evt) {
        // The event is cancelled before anything else, so the click stays cancelled even when the
        // selection is empty and the method returns early.
        evt.setCancel(true);
        final ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        if (listSelectedRowCollection.size() == 0) {
            return;
        }

        // 获取员工ID
        List<Long> employeeIdList = new ArrayList<>(listSelectedRowCollection.size());
        Long id = null;
        for (ListSelectedRow selectedRow : listSelectedRowCollection) {
            // The key goes through its string form, so any numeric key type becomes a Long. A key
            // that is not numeric throws NumberFormatException.
            id = Long.valueOf(String.valueOf(selectedRow.getPrimaryKeyValue()));
            employeeIdList.add(id);
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_employee");
        QFilter filter = new QFilter("id", QCP.in, employeeIdList);
        // One query with an IN filter covers every selected id, so the number of database calls
        // does not grow with the size of the selection.
        DynamicObjectCollection objects = helper.queryOriginalCollection("id,name", new QFilter[]{filter});
        // The merge function keeps the first row when an id appears twice, so toMap never throws
        // on duplicates.
        Map<Long, DynamicObject> idMap = objects.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (k1, k2) -> k1));

        for (ListSelectedRow selectedRow : listSelectedRowCollection) {
            id = Long.valueOf(String.valueOf(selectedRow.getPrimaryKeyValue()));
            DynamicObject object = idMap.get(id);
            // A selected id with no matching employee row keeps its existing name.
            if (!SWCObjectUtils.isEmpty(object)) {
                selectedRow.setName(object.getString("name"));
            }
        }
    }
    
	/**
	 * 员工F7
	 * 仅根据数据行有效性、版本时间过滤数据
	 */
	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		setFilterEvent.getCustomQFilters().add(new QFilter("isdeleted", QCP.not_equals, "1"));
		setFilterEvent.getCustomQFilters().add(BaseDataHisHelper.getHisCurrFilter());
		
		// A default order is applied only when the caller has supplied none; an explicit order is
		// left untouched.
		if(setFilterEvent.getOrderBy() == null){
            setFilterEvent.setOrderBy("hsbs_assignment.sortcode asc");
        }
	}

}
