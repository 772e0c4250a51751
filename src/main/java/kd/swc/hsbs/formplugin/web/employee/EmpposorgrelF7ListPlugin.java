/*
 * Selection list over hsbs_empposorgrel records. Before the data provider is created, it sets the
 * custom parameter numberKey to employee.empnumber. The list keeps only rows that pass
 * EmployeeHelper's validity filter and have ismaxtimeseqrecord equal to "1", sorted by sortcode
 * unless another order is given. A row click is cancelled, and each selected row's name is
 * replaced with the linked employee's name, fetched in one batch query through the employee
 * reference.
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
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.employee.EmployeeHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public final class EmpposorgrelF7ListPlugin extends SWCDataBaseList {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        getView().getFormShowParameter().setCustomParam("numberKey", "employee.empnumber");
        // Caching the show parameter keeps numberKey available when later requests rebuild the
        // view from the cache.
        getView().cacheFormShowParameter();
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        setFilterEvent.getCustomQFilters().add(EmployeeHelper.getEmpposValidateFilter());
        // Only records with ismaxtimeseqrecord = "1" are shown; all others are excluded from the
        // list.
        setFilterEvent.getCustomQFilters().add(new QFilter("ismaxtimeseqrecord", QCP.equals, "1"));
        
        // sortcode is used only as a default; an order already set on the event wins.
        if(setFilterEvent.getOrderBy() == null){
            setFilterEvent.setOrderBy("sortcode asc");
        }
    }

    public void listRowClick(final ListRowClickEvent evt) {
        // Cancelled first, so the click stays cancelled even for an empty selection.
        evt.setCancel(true);
        final ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        if (listSelectedRowCollection.size() == 0) {
            return;
        }
        
        // 获取任职信息ID
        List<Long> empPosOrgIdList = new ArrayList<>(listSelectedRowCollection.size());
        Long id = null;
        for (ListSelectedRow selectedRow : listSelectedRowCollection) {
            // Keys are converted through String.valueOf. A non-numeric key would throw
            // NumberFormatException here.
            id = Long.valueOf(String.valueOf(selectedRow.getPrimaryKeyValue()));
            empPosOrgIdList.add(id);
        }

        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter filter = new QFilter("id", QCP.in, empPosOrgIdList);
        // "employee.name" reads through the employee reference, and the same dotted key is used
        // below to get the value.
        DynamicObjectCollection empPosOrgList = helper.queryOriginalCollection("id,employee.name", new QFilter[] {filter});
        // If an id appears twice, the first row is kept, so toMap does not throw.
        Map<Long, DynamicObject> emppPosOrgMap = empPosOrgList.stream().collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (k1, k2) -> k1));
        
        for(ListSelectedRow selectedRow : listSelectedRowCollection) {
            id = Long.valueOf(String.valueOf(selectedRow.getPrimaryKeyValue()));
            DynamicObject empPosOrg = emppPosOrgMap.get(id);
            // A selected id with no row found keeps its original name.
            if (!SWCObjectUtils.isEmpty(empPosOrg)) {
                selectedRow.setName(empPosOrg.getString("employee.name"));
            }
        }
    }
}
