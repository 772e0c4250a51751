/*
 * Handles clicks on the fail count hyperlink in the sync monitor list. It reads the clicked
 * record's batch number and opens the failure log list in view mode on a new main tab, filtered to
 * that batch. Clicks on other fields, or with no selected row, are not cancelled, so default
 * handling still runs for them.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 同步人员监控列表插件
 */
public final class SyncEmployeeMonitorList extends SWCDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("failcount".equals(fieldName)) {
            HyperLinkClickEvent linkClick = args.getHyperLinkClickEvent();
            BillList billList = (BillList) linkClick.getSource();
            ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
            if (selectedRow != null) {
                // The key is converted through its string form, so it has to hold a numeric id.
                long pkid = Long.parseLong(String.valueOf(selectedRow.getPrimaryKeyValue()));
                SWCDataServiceHelper monitorHelper = new SWCDataServiceHelper("hsbs_syncemployeemonitor");
                // The record is read again by id to get its batch number; queryOne's result is
                // used without a null check.
                DynamicObject dynamicObject = monitorHelper.queryOne("batchnumber,failcount", new QFilter[]{new QFilter("id", "=", pkid)});
                String batchNumber = dynamicObject.getString("batchnumber");
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.setBillFormId("hsbs_syncemployeefaillog");
                listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                listShowParameter.setStatus(OperationStatus.VIEW);
                ListFilterParameter listFilter = listShowParameter.getListFilterParameter();
                List<QFilter> filterList = new ArrayList<>();
                // Log rows are linked to a monitor record only through the shared batch number.
                filterList.add(new QFilter("batchnumber", "=", batchNumber));
                listFilter.setQFilters(filterList);
                // Page drawer settings are applied to the show parameter before showForm, which
                // opens the form with them.
                CalStepHelper.setPageDrawer(this.getView(), listShowParameter);
                this.getView().showForm(listShowParameter);
                // Cancelling stops the list's default hyperlink action, so only the filtered log
                // list opens.
                args.setCancel(true);
            }
        }
    }
}
