/*
 * Applies the same datatype restriction as the edit form's F7 during import: when datatype
 * references are resolved, the id of DataTypeEnum.LONG is excluded, and any filters already on the
 * event are kept next to it.
 */
package kd.swc.hsbs.formplugin.web.basedata.bizitem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.plugin.BeforeQueryRefBdEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;
import kd.swc.hsbp.common.enums.DataTypeEnum;

/**
 * 考勤字段库导入时设置数据类型字段查询条件
 *
 */
public class AttBizItemImportPlugin implements HRImportPlugin {

	@Override
	public void beforeQueryRefBd(BeforeQueryRefBdEventArgs args) {
		String field = args.getFieldId();
        if ("datatype".equals(field)) {
            List<QFilter> filterList = new ArrayList<>();
            filterList.add(new QFilter("id", "!=", Long.valueOf(DataTypeEnum.LONG.getDbId())));
            // A null filter array is treated as empty.
            if (args.getFilters() != null) {
                filterList.addAll(Arrays.asList(args.getFilters()));
            }
            args.setFilters(filterList.toArray(new QFilter[0]));
        }
	}
}
