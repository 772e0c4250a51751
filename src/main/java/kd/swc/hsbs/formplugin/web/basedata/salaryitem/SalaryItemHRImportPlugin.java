/*
 * Import plugin for salary items that narrows two lookups: the import template list and the
 * hsbs_datatype reference data. Each lookup gets a not-equal id filter. Which template is excluded
 * depends on whether tax calculation is enabled.
 */
package kd.swc.hsbs.formplugin.web.basedata.salaryitem;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.BeforeShowTemplateSelectListEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;

public class SalaryItemHRImportPlugin implements HRImportPlugin {
    @Override
    public void beforeShowTemplateSelectList(BeforeShowTemplateSelectListEventArgs args) {
        List<QFilter> qFilterList = new ArrayList<>(10);
        Boolean taxCalEnableStatus = TaxCalServiceHelper.getTaxCalEnableStatus();
        // With tax calculation on, one fixed template id is excluded; with it off, the other is.
        // Only one of the two templates is ever hidden.
        if(taxCalEnableStatus){
            qFilterList.add(new QFilter("id", "!=", Long.valueOf(2401481079098830851L)));
        }
        else{
            qFilterList.add(new QFilter("id", "!=", Long.valueOf(2391475494714715139L)));
        }
        args.setqFilterList(qFilterList);
    }

    @Override
    public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
        String baseDataName = args.getBaseDataName();
        // Reference data other than hsbs_datatype returns early with its filters untouched.
        if (!"hsbs_datatype".equals(baseDataName)) {
            return;
        } else {
            QFilter[] filters = args.getFilters();
            // Treats a missing filter array as empty so the list below can always be built.
            if (filters == null) {
                filters = new QFilter[0];
            }
            // Keeps any filters already supplied, appends the exclusion of id 1080, and sets the
            // combined array back on the event.
            List<QFilter> qFilters = Lists.newArrayList(filters);
            qFilters.add(new QFilter("id", "!=", Long.valueOf(1080L)));
            args.setFilters(qFilters.toArray(new QFilter[0]));
        }
    }
}
