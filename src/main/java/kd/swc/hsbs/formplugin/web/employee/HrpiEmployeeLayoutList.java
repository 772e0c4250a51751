/*
 * Same sync hand-off as the position-relation list, but the ids go back under "empIdList". A
 * "syncdata" click counts all rows the list matches and shows a tip when there are none. Otherwise
 * it caches the count in the custom parameters, then asks for confirmation when nothing is
 * selected. After a Yes, or at once when rows are selected, returnDataToParent logs the operation,
 * builds the result map from either the selection or the list filters, returns it and closes the
 * view. The cached count links itemClick to the later confirmation callback.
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

public final class HrpiEmployeeLayoutList extends SWCDataBaseList {
	
	/**
	 * Id shared by the confirm dialog and confirmCallBack so that the callback can recognise its
	 * own dialog.
	 */
	private static final String KEY_SYNC_ALLPERSON = "syncallperson";
	
	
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
			// Counts every row that matches the list's filters, whether selected or not.
			int dataCount = list.queryBillDataCount();
			
			if (dataCount == 0) {
				this.getView().showTipNotification(ResManager.loadKDString("未查询出数据，请重新确定需同步的人员"
						+ "数据范围。", "DealPersonHrF7List_0", "swc-hsas-formplugin", new Object[0]));
				return;
			}
			
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// Stored and cached so that returnDataToParent, possibly run later from
			// confirmCallBack, can read the same count.
			customParams.put("dataCount", dataCount);
			this.getView().cacheFormShowParameter();
			ListSelectedRowCollection selectedRows = this.getSelectedRows();
			Object[] empIdList = selectedRows.getPrimaryKeyValues();
			// null and an empty array are treated alike, as no selection, which leads to the
			// confirm-all prompt.
			if(empIdList == null || empIdList.length == 0) {
				// 未选择则选择全部
            	ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_SYNC_ALLPERSON);
                final MessageBoxOptions options = MessageBoxOptions.OKCancel;
                String msg = ResManager.loadKDString("将同步列表所有数据（{0}条），确定同步？", "DealPersonHrF7List_1", "swc-hsas-formplugin", new Object[] {dataCount});
                this.getView().showConfirm(msg, options, confirmCallBacks);
                return;
            } else {
            	// With a selection, the data is returned at once with no confirmation.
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
		
    	// The log entry is written on every call, before the result map is built.
    	SWCOpLogServiceHelper.addOpLog(appNumber, billFormId, "donothing_syncpersonnew", null,
    					new MultiLangEnumBridge("同步成功", "DealPersonHrF7List_3", "swc-hsas-formplugin"));
    	
    	
    	
		// 未选择，同步列表所有数据
    	Map<String, Object> returnData = new HashMap<>(16);
		ListSelectedRowCollection selectedRows = this.getSelectedRows();
		Object[] empIdList = selectedRows.getPrimaryKeyValues();
		// No selection: the list's QFilters are passed on for the parent to apply.
		if(empIdList == null || empIdList.length < 1) {
			ListShowParameter showParameter = (ListShowParameter)this.getView().getFormShowParameter();
			List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
			returnData.put("qFilters", qFilters);
			// 列表所有数据
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// Falls back to 0 when no count was stored in the custom parameters.
			int dataCount = (int) customParams.getOrDefault("dataCount", 0);
			// 如果人员数据量较少，在这里一并返回empIdList
			if(dataCount <= 50) {
				List<Long> empIdListAll = SyncEmployeeHelper.queryEmpIds(qFilters);
				// empIdList is added only when the query returns at least one id.
				if(empIdListAll != null && empIdListAll.size() >= 1) {
					returnData.put("empIdList", empIdListAll);
				}
			}
			returnData.put("dataCount", dataCount);
		} else {
			// With a selection, dataCount is the number of selected keys; for example, 2 selected
			// gives dataCount 2.
			returnData.put("empIdList", Arrays.asList(empIdList));
			returnData.put("dataCount", empIdList.length);
		}
		this.getView().returnDataToParent(returnData);
		// The view closes right after returning, so the parent receives the data from a view that
		// is no longer open.
		this.getView().close();
	}
	
}
