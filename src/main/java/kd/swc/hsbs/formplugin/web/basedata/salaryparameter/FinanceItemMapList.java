/*
 * List plugin that disables the new and delete toolbar buttons once, after the list's first data
 * binding on the page.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryparameter;

import java.util.EventObject;

import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 财务科目映射业务列表插件
 */
public final class FinanceItemMapList extends SWCDataBaseList {

    private static final String KEY_INITIALIZED = "financeItemMap_initialized";

    @Override
    public void afterBindData(EventObject e) {
        // 第一次绑定列表数据后，禁用新建和删除按钮。
        Object flag = this.getView().getPageCache().get(KEY_INITIALIZED);
        // The page cache flag makes later bindings, such as refreshes, skip the disabling step.
        if (flag == null) {
            this.getView().setEnable(Boolean.FALSE, "tblnew", "tbldel");
            this.getView().getPageCache().put(KEY_INITIALIZED, "true");
        }
    }
}
