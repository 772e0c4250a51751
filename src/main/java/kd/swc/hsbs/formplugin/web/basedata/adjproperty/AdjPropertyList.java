/*
 * Before binding, disables the new, delete, disable, refresh and enable toolbar buttons when the
 * "enable" custom show parameter is exactly "0"; a null or any other value leaves them enabled.
 */
package kd.swc.hsbs.formplugin.web.basedata.adjproperty;

import java.util.EventObject;

import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * @Description 调整项元数据定义列表插件
 */
public final class AdjPropertyList extends SWCDataBaseList {
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String enable = (String) getView().getFormShowParameter().getCustomParam("enable");
        // enable 为 0 时禁用工具栏按钮
        getView().setEnable(!"0".equals(enable), "tblnew","tbldel","tbldisable","tblrefresh","tblenable");
    }
}
