/*
 * Replaces the tax group list's hyperlink behaviour: clicking a group's name opens a new main tab
 * listing hsbs_taxcategory records whose taxgroup is that group.
 */
package kd.swc.hsbs.formplugin.web.basedata.tax;

import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 个税组列表
 */
public class TaxGroupList extends SWCDataBaseList {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Default handling is cancelled for every hyperlink field, so hyperlinks other than name
        // do nothing.
        args.setCancel(true);
        BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
        // Assumes the focused row's primary key is a Long.
        Long pkId = (Long) billList.getFocusRowPkId();
        String fieldName = args.getFieldName();
        if ("name".equals(fieldName)) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listShowParameter.setBillFormId("hsbs_taxcategory");
            listShowParameter.getListFilterParameter().setFilter(new QFilter("taxgroup", "=", pkId));
            getView().showForm(listShowParameter);
        }
    }

}
