/*
 * Plugin for the employee selection list that adds effective-date handling through
 * IEmployeeF7ListTplPlugin. It registers itself for row clicks on billlistap and always hides the
 * isshoweffect control. For forms that isEmpPosF7 accepts, it hands creation, filtering and
 * property changes to that interface's methods. The page-cache entry "showeffect" decides whether
 * setFilter calls reSetBusStatusFilter.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public final class EmployeeF7TplListPlugin extends SWCDataBaseList implements IEmployeeF7ListTplPlugin{
	private static final Log LOGGER = LogFactory.getLog(EmployeeF7TplListPlugin.class);
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BillList billList = this.getView().getControl("billlistap");
        // Registers this plugin so that row clicks on billlistap are delivered to it.
        billList.addListRowClickListener(this);
    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 人员选择F7界面隐藏按生效日期查看按钮
        getView().setVisible(false, new String[]{"isshoweffect"});
        // 关联员工F7界面，根据生效日期参数查询数据
        if(getView() instanceof ListView && isEmpPosF7(((ListView)getView()).getBillFormId())) {
	        ListView listView = (ListView)getView();
	        afterCreateNewData(listView);
        }
    }

    /**
     * @description 根据生效日期参数查询数据
     */
	@Override
	public void setFilter(SetFilterEvent e) {
		// The base filters are added first; any reset below is applied on top of them.
		super.setFilter(e);
		if(getView() instanceof ListView) {
	        ListView listView = (ListView)getView();
	        String billFormId = listView.getBillFormId();
	        String showStr = getView().getPageCache().get("showeffect");
	        // Boolean.parseBoolean accepts only "true" in any letter case, so a missing or other
	        // cached value leaves the filter as the base class built it.
	        if (isEmpPosF7(billFormId) && showStr != null && Boolean.parseBoolean(showStr)) {
	            reSetBusStatusFilter(e);
	        }
		}
	}

    /**
     * 属性变化时切换列表数据显示方式
     */
    public void propertyChanged(PropertyChangedArgs args) {
        // Property changes are forwarded only when the view is a list view, because
        // changedBillList needs a ListView.
        if(getView() instanceof ListView) {
            // 关联员工F7数据切换显示方式
            changedBillList(args, (ListView) getView());
        }
    }
}
