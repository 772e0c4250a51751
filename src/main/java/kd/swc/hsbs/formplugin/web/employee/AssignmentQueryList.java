/*
 * Restricts the assignment list with fixed filters and a default ordering. A click on the employee
 * number column opens the linked hsbs_employee record read-only in a new main tab.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.Locale;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 按计薪对象查询任职受雇
 */
public final class AssignmentQueryList extends SWCDataBaseList {

	/**
	 * 查询过滤：在职、主岗、未删除
	 */
	@Override
	public void setFilter(final SetFilterEvent setFilterEvent) {
		// The three filters are added on every call and combine with any filters already on the
		// event.
		setFilterEvent.getCustomQFilters().add(new QFilter("isprimary", "=", "1"));
		setFilterEvent.getCustomQFilters().add(new QFilter("assignmentstatus", "=", "1"));
		setFilterEvent.getCustomQFilters().add(new QFilter("isdeleted", "!=", "1"));
		if(setFilterEvent.getOrderBy() == null) {
			// When no order is given, the latest entry date comes first, with ties broken by
			// employee number descending.
			setFilterEvent.setOrderBy("hsbs_empentrel.entrydate desc,employee.empnumber desc");
		}
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		String fieldName = args.getHyperLinkClickEvent().getFieldName();
		// 计薪人员 人员主档列
		if("employee_empnumber".equals(fieldName)) {
			HyperLinkClickEvent linkClick = args.getHyperLinkClickEvent();
			BillList billList = (BillList) linkClick.getSource();
			ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
			// With no current row, nothing happens here and the platform's own hyperlink handling
			// proceeds, because cancel is set only after a page was opened.
			if (selectedRow != null) {
				long id = Long.parseLong(String.valueOf(selectedRow.getPrimaryKeyValue()));

				SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_assignment");
				// Reads the assignment again by id to get its employee, whose id becomes the page
				// key and whose name fills the caption's placeholder.
				DynamicObject dynamicObject = helper.queryOne("id,employee",
						new QFilter[]{new QFilter("id", "=", id)});
				BaseShowParameter showParameter = new BaseShowParameter();
				showParameter.setFormId("hsbs_employee");
				showParameter.setPkId(dynamicObject.get("employee.id"));
				showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				showParameter.setStatus(OperationStatus.VIEW);
				// Locale.ROOT keeps the caption formatting independent of the server's default
				// locale.
				showParameter.setCaption(String.format(Locale.ROOT,ResManager.loadKDString("计薪人员 - %s","AssignmentQueryList_0","swc-hsbs-formplugin",new Object[0]),dynamicObject.getString("employee.name")));
				getView().showForm(showParameter);
				args.setCancel(true);
			}
		}
	}
}
