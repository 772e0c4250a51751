/*
 * Bank-card list shown for one employee. It filters rows to the employeeId param and, unless
 * deleted rows are asked for, to isdelete false. A click on the card number opens the modify form
 * for the focused row, and toggling isdelete refreshes the view.
 */
package kd.swc.hsbs.formplugin.web.basedata.perbankcard;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;

/**
 * @Description: 银行卡档案列表插件
 */
public final class PerBankCardSalaryFileListPlugin extends BankCardOpUpdateSettingPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        Object employeeId = this.getView().getFormShowParameter().getCustomParam("employeeId");
        Object delShowPolicy = this.getView().getFormShowParameter().getCustomParam("del_show_policy");
        if (employeeId != null) {
            // The employeeId param may be any type; it is converted through its string form to a
            // long. With no employeeId, no filter is added at all.
            QFilter filter = new QFilter("employee.id", "=", Long.parseLong(String.valueOf(employeeId)));
            // Deleted rows are excluded when del_show_policy is absent or "hide". Any other value
            // shows them.
            if (delShowPolicy == null || "hide".equals(delShowPolicy)) {
                filter.and(new QFilter("isdelete", "=", Boolean.FALSE));
            }
            event.getCustomQFilters().add(filter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if ("bankcardnum".equals(fieldName)) {
            // Cancels the default hyperlink action so that only the hsbs_perbankcard_modify page
            // opens.
            args.setCancel(true);
            // 银行卡单据的列表插件
            IListView listView = (IListView)this.getView();

            openViewPage("hsbs_perbankcard_modify", listView.getFocusRowPkId());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        String name = event.getProperty().getName();
        if ("isdelete".equals(name)) {
            this.getView().updateView();
        }
    }
}
