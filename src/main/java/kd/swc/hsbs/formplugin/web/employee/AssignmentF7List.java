/*
 * Customizes the assignment F7 selection list. It gives the list a default sort, and when rows are
 * picked it replaces each selected row's display name with the assignment's number, read in one
 * batch query.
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
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 *  任职受雇信息F7列表插件
 */
public final class AssignmentF7List extends SWCDataBaseList implements ItemClickListener {

	
	@Override
	public void setFilter(final SetFilterEvent setFilterEvent) {
		// Fills in sortcode ascending only when no ordering was set, so a caller's own order is
		// kept.
		if(setFilterEvent.getOrderBy() == null) {
			setFilterEvent.setOrderBy("sortcode asc");
		}
	}
		
	public void listRowClick(ListRowClickEvent evt) {
		// The platform's default row click handling is cancelled first, including when nothing is
		// selected.
		evt.setCancel(true);
		ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
		if(listSelectedRowCollection.size() == 0) {
			return;
		}
		
		List<Long> assignmentIdList = new ArrayList<>(listSelectedRowCollection.size());
		Long id = null;
		for(ListSelectedRow selectedRow : listSelectedRowCollection) {
			// Primary keys pass through their string form into Long, so a non-numeric key would
			// throw NumberFormatException.
			id = Long.valueOf(String.valueOf(selectedRow.getPrimaryKeyValue()));
			assignmentIdList.add(id);	
		}
		
		SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_assignment");
		QFilter filter=new QFilter("id","in", assignmentIdList);
		DynamicObjectCollection assignmentList = helper.queryOriginalCollection("id,number", new QFilter[] { filter });
		// Keyed by id for lookup below, and a repeated id keeps the first row. For example, if ids
		// 7 and 9 are selected but only 7 is found, row 7 gets its number as name and row 9 keeps
		// its current name.
		Map<Long, DynamicObject> assignmentMap = assignmentList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj,(k1,k2) -> k1));

		for(ListSelectedRow selectedRow : listSelectedRowCollection) {
			id = Long.valueOf(String.valueOf(selectedRow.getPrimaryKeyValue()));
			DynamicObject assignment = assignmentMap.get(id);
			if(!SWCObjectUtils.isEmpty(assignment)) {
				selectedRow.setName(assignment.getString("number"));
			}
		}
	}

}
