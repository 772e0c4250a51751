/*
 * Runs on the list of hsbs_bizdataobjrule records and lets the user mark one record as the default
 * once the setdefault operation succeeds. In the history view, beforeCreateListColumns hides the
 * setdefault and exportlist buttons. After setdefault succeeds, afterDoOperation checks that
 * exactly one row is selected. It then loads every record through the shared service helper and
 * sets the default flag so that only records whose boid equals the selected key are true. Finally
 * it writes them all back and refreshes the view.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizdatarule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 取数对象列表查询插件
 */
public final class BizDataObjRuleList extends SWCDataBaseList {
	private static final String SET_DEFAULT = "setdefault";
	public static final String KEY_DEFAULT = "default";

	private static final String HPDI_BIZ_DATA_OBJ_RULE = "hsbs_bizdataobjrule";
	/**
	 * One helper bound to the hsbs_bizdataobjrule entity, shared by every instance of this plugin;
	 * the query and the update in afterDoOperation both go through it.
	 */
	private static final SWCDataServiceHelper SWC_DATA_SERVICE_HELPER = new SWCDataServiceHelper(HPDI_BIZ_DATA_OBJ_RULE);

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		// 历史视图态下不允许导出列表
		boolean isHisList = BaseDataHisHelper.isHisList(getView());
		// Besides exportlist, the setdefault button is hidden too, so the default cannot be
		// changed from the history list.
		if (isHisList) {
			this.getView().setVisible(Boolean.FALSE, SET_DEFAULT, "exportlist");
		}
	}

	@Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();

		// 列表页面动态设置默认对象
		if (SWCStringUtils.equals(operateKey, SET_DEFAULT) && args.getOperationResult().isSuccess()) {
			IListView listView = (IListView) this.getView();
			ListSelectedRowCollection selectIds = listView.getSelectedRows();
			// 判断是否选择一行
			if (selectIds.size() == 0) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先选择一条数据", "BizDataObjRuleList_0", "swc-hpdi-formplugin", new Object[0]));
				return;
			}
			if (selectIds.size() > 1) {
				this.getView().showTipNotification(
						ResManager.loadKDString("只能选择一条数据", "BizDataObjRuleList_1", "swc-hpdi-formplugin", new Object[0]));
				return;
			}
			// Exactly one row is selected at this point, so the first primary key is the chosen
			// record; the cast requires the key to be a Long.
			Long primaryKey = (Long) selectIds.getPrimaryKeyValues()[0];
			// 取数对象列表查出数据
			DynamicObject[] dynamicObjects = SWC_DATA_SERVICE_HELPER.query("boid,default", null);
			if (!ObjectUtils.isEmpty(dynamicObjects)) {
				for (DynamicObject dynamicObject : dynamicObjects) {
					// Matches on boid rather than the row id: with selected key 100 and records
					// whose boid is 100 and 200, the first becomes true and the second false.
					if (dynamicObject.getLong("boid") == primaryKey.longValue()) {
						dynamicObject.set(KEY_DEFAULT, Boolean.TRUE);
					} else {
						dynamicObject.set(KEY_DEFAULT, Boolean.FALSE);
					}
				}
				// All loaded records are written back in one call, including those whose flag did
				// not change.
				SWC_DATA_SERVICE_HELPER.update(dynamicObjects);
			}
			this.getView().updateView();
			this.getView().showSuccessNotification(
					ResManager.loadKDString("设置成功", "BizDataObjRuleList_3", "swc-hpdi-formplugin", new Object[0]));
		}
	}
}
