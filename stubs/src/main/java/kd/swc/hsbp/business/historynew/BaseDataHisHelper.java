/*
 * Stand-in for the salary layer's history-version helper of base data. A history page is opened
 * with the custom param "hisPage"; the list of a record's versions also carries "isHis" = "1" (or
 * hisPage "versionListPage"). The current version of a record has iscurrentversion "1", its
 * other versions "0".
 */
package kd.swc.hsbp.business.historynew;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class BaseDataHisHelper {

    private static final String VERSION_LIST_PAGE = "versionListPage";

    public static boolean isHisPage(IFormView view) {
        Object hisPage = view.getFormShowParameter().getCustomParam("hisPage");
        return hisPage != null && !hisPage.toString().isEmpty();
    }

    public static boolean isHisList(IFormView view) {
        FormShowParameter parameter = view.getFormShowParameter();
        return "1".equals(String.valueOf((Object) parameter.getCustomParam("isHis")))
                || VERSION_LIST_PAGE.equals(parameter.getCustomParam("hisPage"));
    }

    public static QFilter getHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static void addHisCurrFilter(QFilter filter) {
        filter.and(getHisCurrFilter());
    }

    public static void addHisVerFilter(QFilter filter) {
        filter.and(new QFilter("iscurrentversion", "=", "0"));
    }
}
