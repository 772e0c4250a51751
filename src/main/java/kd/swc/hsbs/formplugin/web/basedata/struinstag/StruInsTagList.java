/*
 * Limits F7 lookups in the list filter panel so each category column offers only categories of its
 * own level: level 1 for struinscategoryl1, level 2 for struinscategoryl2 and level 3 for
 * struinscategory. Either the name or the id field of a column triggers its limit.
 */
package kd.swc.hsbs.formplugin.web.basedata.struinstag;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public final class StruInsTagList extends SWCDataBaseList {

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {

        // Fields not listed here keep their filters unchanged, and each branch adds a single level
        // condition to the existing ones.
        if (SWCStringUtils.equals(args.getFieldName(), "struinscategoryl1.name") || SWCStringUtils.equals(args.getFieldName(), "struinscategoryl1.id")) {
            // 查询一级类别
            QFilter filter = new QFilter("categorylevel", "=", "1");
            args.getQfilters().add(filter);
        } else if (SWCStringUtils.equals(args.getFieldName(), "struinscategoryl2.name") || SWCStringUtils.equals(args.getFieldName(), "struinscategoryl2.id")){
            // 查询二级类别
            QFilter filter = new QFilter("categorylevel", "=", "2");
            args.getQfilters().add(filter);
        } else if (SWCStringUtils.equals(args.getFieldName(), "struinscategory.name") || SWCStringUtils.equals(args.getFieldName(), "struinscategory.id")){
            // 查询三级类别
            QFilter filter = new QFilter("categorylevel", "=", "3");
            args.getQfilters().add(filter);
        }
    }
}
