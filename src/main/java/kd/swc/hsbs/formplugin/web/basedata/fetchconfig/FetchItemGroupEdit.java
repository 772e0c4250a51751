/*
 * Edit form for fetch item groups that, after binding, clears the model's changed flag so the form
 * opens unmodified.
 */
package kd.swc.hsbs.formplugin.web.basedata.fetchconfig;

import java.util.EventObject;

import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 描述: 取数项组编辑页面
 */
public final class FetchItemGroupEdit extends SWCDataBaseEdit {

    /**
     * 绑定数据后
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        this.getModel().setDataChanged(false);
    }
}
