/*
 * Export plugin for salary items that narrows two lookups: the export template list and the
 * hsbs_datatype reference data. Each lookup gets a not-equal id filter. Which template is excluded
 * depends on whether tax calculation is enabled.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.expt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;

public class SalaryItemHRExportPlugin implements HRExportPlugin {
    // 根据个税计算启用状态排除对应的模板
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args){
        List<QFilter> qFilterList = new ArrayList<>(10);
        Boolean taxCalEnableStatus = TaxCalServiceHelper.getTaxCalEnableStatus();
        // With tax calculation on, one fixed template id is excluded; with it off, the other is.
        // Exactly one of the two is hidden either way.
        if(taxCalEnableStatus){
            qFilterList.add(new QFilter("id", "!=", Long.valueOf(2401481079098830851L)));
        }
        else{
            qFilterList.add(new QFilter("id", "!=", Long.valueOf(2391475494714715139L)));
        }
        args.setqFilterList(qFilterList);
    }
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        String baseDataName = args.getBaseDataName();
        // Only hsbs_datatype lookups are changed; every other reference data query keeps its
        // filters as given.
        if (!"hsbs_datatype".equals(baseDataName)) {
            return;
        } else {
            QFilter[] filters = args.getFilters();
            // A null filter array is treated as empty, so the new filter is still added.
            if(filters == null){
                filters = new QFilter[0];
            }
            // Existing filters are copied into a list, the exclusion of id 1080 is appended, and
            // the result is written back as an array.
            List<QFilter> qFilters = Lists.newArrayList(filters);
            qFilters.add(new QFilter("id", "!=", Long.valueOf(1080L)));
            args.setFilters(qFilters.toArray(new QFilter[0]));
        }

    }
}
