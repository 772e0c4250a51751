/*
 * List that hands an employee sync request back to the form that opened it. A "syncdata" click
 * counts every row that matches the list; if there are none, it shows a tip and stops. Otherwise
 * it stores the count in the custom parameters and caches them. With no rows selected, it asks for
 * confirmation showing the count; with a selection, it continues at once. returnDataToParent
 * writes an operation log and returns either the selected ids or the list's QFilters with the
 * count. Because the cached count is read later by confirmCallBack, itemClick must run first.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.log.SWCOpLogServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;
import kd.swc.hsbs.business.employee.SyncEmployeeHelper;

public  class HrpiEmpentrelLayoutList extends SWCDataBaseList {
    
    /**
     * Callback id that links the confirm dialog raised in itemClick to the check in
     * confirmCallBack.
     */
    private static final String KEY_SYNC_ALLPERSON = "syncallperson";
    
    /**
     * Package-private wrapper around the inherited selected-row lookup, so that both itemClick and
     * returnDataToParent read the selection the same way.
     */
    ListSelectedRowCollection getSelectedRowsInternal() {
    	return super.getSelectedRows();
    }
	
	@Override
	public void setFilter(SetFilterEvent e) {
		super.setFilter(e);
        
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		
		switch (itemKey) {
		case "syncdata":// 同步数据
			BillList list = (BillList) this.getControl("billlistap");
			// The count covers the whole filtered list, not only the selected rows.
			int dataCount = list.queryBillDataCount();
			
			if (dataCount == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("未查询出数据，请重新确定需同步的人员"
						+ "数据范围。", "DealPersonHrF7List_0", "swc-hsas-formplugin", new Object[0]));
				return;
			}
			
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// The count is cached because returnDataToParent may run in a later request, from
			// confirmCallBack, and reads it back from the custom parameters.
			customParams.put("dataCount", dataCount);
			this.getView().cacheFormShowParameter();
			ListSelectedRowCollection selectedRows = getSelectedRowsInternal();
			Object[] empentrelIdList = selectedRows.getPrimaryKeyValues();
			// A null array and an empty array both mean that nothing is selected.
			if(empentrelIdList == null || empentrelIdList.length == 0) {
				// 未选择则选择全部
            	ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_SYNC_ALLPERSON);
                final MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("将同步列表所有数据（{0}条），确定同步？", "DealPersonHrF7List_1", "swc-hsas-formplugin", new Object[] {dataCount});
                this.getView().showConfirm(msg, options, confirmCallBacks);
                return;
            } else {
            	returnDataToParent("syncdata");
            	
            }
		}
	}
	
	@Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        final String callBackId = messageBoxClosedEvent.getCallBackId();
        final MessageBoxResult result = messageBoxClosedEvent.getResult();
        // 询问确定还是取消
        if (KEY_SYNC_ALLPERSON.equals(callBackId) && MessageBoxResult.Yes.equals(result)) {
        	// 写操作日志
        	returnDataToParent("syncdata");
        }
    }

	private void returnDataToParent(String type) {
		String appNumber = "hsbs";
		String billFormId = "hsbs_employee";
		
    	// The operation log is written on every call, before the return data is built.
    	SWCOpLogServiceHelper.addOpLog(appNumber, billFormId, "donothing_syncpersonnew", null,
    					new MultiLangEnumBridge("同步成功", "DealPersonHrF7List_3", "swc-hsas-formplugin"));
    	
    	
    	
		// 未选择，同步列表所有数据
    	Map<String, Object> returnData = new HashMap<>(16);
		ListSelectedRowCollection selectedRows = getSelectedRowsInternal();
		Object[] empentrelIdList = selectedRows.getPrimaryKeyValues();
		// No selection: the parent receives the list's QFilters so that it can query the rows
		// itself.
		if(empentrelIdList == null || empentrelIdList.length < 1) {
			ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();
			List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
			returnData.put("qFilters", qFilters);
			// 列表所有数据
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// getOrDefault returns 0 when itemClick has not stored a count.
			int dataCount = (int) customParams.getOrDefault("dataCount", 0);
			// 如果任职人员数据量较少，在这里一并返回empentrelIdList
			if(dataCount <= 50) {
				List<Long> empentrelIdListAll = SyncEmployeeHelper.queryEmpIds(qFilters);
				// The id list is added only when the query returns at least one id.
				if (empentrelIdListAll != null && empentrelIdListAll.size() >= 1) {
					returnData.put("empentrelIdList", empentrelIdListAll);
				}
			}
			returnData.put("dataCount", dataCount);
		} else {
			// With 3 rows selected, the map holds those 3 keys and dataCount 3, whatever the total
			// size of the list.
			returnData.put("empentrelIdList", Arrays.asList(empentrelIdList));
			returnData.put("dataCount", empentrelIdList.length);
		}
		
		this.getView().returnDataToParent(returnData);
		// The data is handed to the parent before the view is closed.
		this.getView().close();
	}
	
}
