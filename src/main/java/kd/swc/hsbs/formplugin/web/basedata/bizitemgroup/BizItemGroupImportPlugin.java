/*
 * Limits the import template selection list to templates whose importtype is "new" and preselects
 * "new" as the display type.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitemgroup;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

public class BizItemGroupImportPlugin implements HRImportPlugin {

    @Override
    public void beforeShowTemplateSelectList(
        BeforeShowTemplateSelectListEventArgs args) {

        HRImportPlugin.super.beforeShowTemplateSelectList(args);

        List<QFilter> qFilters = args.getqFilterList();
        // The filter list may be null, so a new list is attached to args before adding, so that
        // the filter is not lost.
        if (qFilters == null) {
            qFilters = new ArrayList<>();
            args.setqFilterList(qFilters);
        }

        qFilters.add(new QFilter("importtype", "=", "new"));
        // 设置默认显示类型
        args.setDefaultDisplayType("new");
    }
}
