/*
 * Read-only list of employee history versions. When the columns are built, it hides the insert,
 * confirm, delete and operation controls. If the page was opened with option "hisversioninfo" or
 * hisPage "versionListPage", it also hides the operation column and the sync buttons. After
 * binding, it hides the version-compare button and the selection checkboxes. When the parent form
 * is hsas_accresultlist, confirming with more than 10000 selected rows is blocked.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListGridView;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @desc 员工历史版本列表
 * 查看员工历史入口页面
 */
public final class EmployeeViewHisList extends SWCDataBaseList {
	
	private static final String BTNOK = "btnok";
    private static final String BILLLISTAP = "billlistap";
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Without this registration, beforeClick would never run for btnok and the 10000-row limit
		// would not apply.
		this.addClickListeners(BTNOK);
	}
	
	@Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 查询员工的历史版本,列表中的按钮隐藏
        this.getView().setVisible(Boolean.FALSE, new String[]{"insertdatabtn","confirmchange","deletehisbtn",
        		"listoperatecol",
        		"hisoperation"});
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object showhisversion = customParams.get("option");
        Object hisPage = customParams.get("hisPage");
        // The string literals call equals, so a missing or null custom parameter simply fails the
        // test.
        if("hisversioninfo".equals(showhisversion) || "versionListPage".equals(hisPage)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"listoperationcolumnap","syncpersonnew","syncmonitor"});
        }
    }
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.getView().setVisible(Boolean.FALSE, new String[]{"versionchangecomparebtn"});
		Control gridView = this.getControl("gridview");
        // The instanceof check means a missing or different gridview control is skipped.
        // updateView pushes the hidden checkbox setting to the client.
        if (gridView instanceof ListGridView) {
            ((ListGridView)gridView).setShowSelCheckbox(false);
            this.getView().updateView("gridview");
        }
	}
	
	@Override
    public void beforeClick(final BeforeClickEvent evt) {
        super.beforeClick(evt);
        // The click source is cast to Button to read its key.
        final Button bt = (Button)evt.getSource();
        final String key = bt.getKey();
        String parentFormId = this.getView().getFormShowParameter().getParentFormId();
        if (BTNOK.equals(key) && SWCStringUtils.isNotEmpty(parentFormId) && "hsas_accresultlist".equals(parentFormId)) {
            BillList bill = this.getView().getControl(BILLLISTAP);
            ListSelectedRowCollection selectedRows = bill.getSelectedRows();
            // The limit is exclusive: 10000 selected rows pass, 10001 cancel the click. A null
            // collection also passes.
            if(selectedRows != null && selectedRows.size() > 10000) {
            	// Cancelling the click stops btnok's normal action; only the tip is shown.
            	evt.setCancel(true);
            	this.getView().showTipNotification(ResManager.loadKDString("最多选择10000条数据。", "EmployeeViewHisList_0", "swc-hsbs-formplugin", new Object[0]));
                return;
            }
        }
    }

}
