/*
 * Narrows the employee F7 list to the latest version of each employee. The filter excludes any
 * employee that a current record names as its oldemployee. A nested data provider can further trim
 * a loaded page to one row per globalperson, keeping the newest by bsled, bsed and id.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 员工结薪身份查询
 */
public final class EmployeeF7DistinctListPlugin extends SWCDataBaseList {

	private static final Log LOGGER = LogFactory.getLog(EmployeeF7DistinctListPlugin.class);

	@Override
	public void setFilter(SetFilterEvent setFilterEvent) {
		SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hsbs_employee");
		// 过滤掉被作为历史版本的员工，只需要各个员工的最新一条版本记录即可
		DynamicObject[] oldEmpDys = empHelper.query("oldemployee.id", new QFilter[]{
				new QFilter("oldemployee.id", "!=", 0L), BaseDataHisHelper.getHisCurrFilter()
		});
		// Collects the ids of employees superseded by a current record. For example, if current
		// record 20 has oldemployee 10, then 10 goes into the exclusion list.
		List<Long> oldEmpIdList = Arrays.stream(oldEmpDys).map(dy -> dy.getLong("oldemployee.id")).collect(Collectors.toList());
		// The not-in filter is added only when the list is non-empty.
		if(!CollectionUtils.isEmpty(oldEmpIdList)){
			setFilterEvent.getCustomQFilters().add(new QFilter("id", "not in", oldEmpIdList));
		}
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		super.beforeCreateListDataProvider(args);
		args.setListDataProvider(new EmployeeF7DistinctListDataProvider());
	}

	static class EmployeeF7DistinctListDataProvider extends ListDataProvider {

		@Override
		public DynamicObjectCollection getData(int start, int limit) {
			LOGGER.info("EmployeeF7DistinctListPlugin.EmployeeF7DistinctListDataProvider.getData...start= {}, limit= {}", start, limit);
			// Rows are trimmed after the page is fetched, so a page can return fewer than limit
			// rows.
			DynamicObjectCollection data = super.getData(start, limit);
			if(CollectionUtils.isEmpty(data)){
				return data;
			}
			LOGGER.info("EmployeeF7DistinctListPlugin.EmployeeF7DistinctListDataProvider.getData...start= {}, limit= {}, data.size= {}", start, limit, data.size());
			List<Long> employeeIdList = data.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
			// 只保留各个全球人员最新一条版本记录，其余的过滤掉
            SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hsbs_employee");
            // Re-queries the page's ids under the current-history filter, sorted newest first.
            DynamicObject[] empDys = empHelper.query("id,globalperson.id", new QFilter[]{
                    new QFilter("id", "in", employeeIdList), BaseDataHisHelper.getHisCurrFilter()
            }, "bsled desc,bsed desc,id desc");
            // 获得Map，全球人员 -> 主键ID，按 bsled desc,bsed desc,id desc 排序后取该全球人员最新一条记录
            Map<Long, Long> empMap = Arrays.stream(empDys).collect(Collectors.toMap(dy -> dy.getLong("globalperson.id"), dy -> dy.getLong("id"), (v1,v2) -> v1));
            // 过滤ID
			for(Iterator<DynamicObject> iterator= data.iterator();iterator.hasNext();){
				DynamicObject next = iterator.next();
				Long empId = next.getLong("id");
				// Rows whose id failed the history filter are dropped too, since they cannot
				// appear as a map value.
				if(!empMap.containsValue(empId)){
					iterator.remove();
				}
			}
			return data;
		}
	}
}
