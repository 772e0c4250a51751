/*
 * Adds a selection check to the salary element F7 list. When the OK button is clicked on a form
 * opened with list show parameters, the view, the before-click event and the list's bill form id
 * go to SalaryItemGradeRankF7Util.checkSelectCount.
 */
package kd.swc.hsbs.formplugin.web.basedata.standarditem;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.list.StandardF7FormPlugin;
import kd.bos.list.ListShowParameter;
import kd.swc.hsbs.formplugin.web.basedata.common.SalaryItemGradeRankF7Util;

/**
 * 薪酬要素F7弹性列表
 *
 */
public final class StandardItemF7ListPlugin extends StandardF7FormPlugin {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Registering btnok is what routes its clicks to beforeClick.
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control)evt.getSource();
        if ("btnok".equals(source.getKey())) {
            FormShowParameter fsp = this.getView().getFormShowParameter();
            // Other kinds of show parameter skip the check.
            if (fsp instanceof ListShowParameter) {
                ListShowParameter lsp = (ListShowParameter)fsp;
                SalaryItemGradeRankF7Util.checkSelectCount(this.getView(), evt, lsp.getBillFormId());
            }
        }
    }
}
