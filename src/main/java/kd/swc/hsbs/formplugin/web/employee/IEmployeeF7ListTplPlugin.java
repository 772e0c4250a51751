/*
 * Template variant of the employee F7 list behaviour: the same "isshoweffect" toggle handling and
 * current-date filtering, without any form redirection. A toggle change is written to the page
 * cache under "showeffect" and reloads the "billlistap" list, but only when the bill form id is in
 * the two-entry empPos list. afterCreateNewData seeds that cache entry when no "showeffect" param
 * was passed to the form.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人员F7 模板
 */
public interface IEmployeeF7ListTplPlugin {

    /**
     * 是否显示未生效
     */
    String IS_SHOW_EFFECT = "isshoweffect";

    /**
     * 是否显示未生效参数
     */
    String SHOW_EFFECT = "showeffect";

    /**
     * 人员任职经历表单
     */
    List<String> empPos = Arrays.asList(
            "hsbs_empposf7query",
            "hsbs_empposf7querylist"
    );

    /**
     * 判断是否是人员任职经历form
     */
    default boolean isEmpPosF7(String billFormId) {
        // Membership test against the fixed two-id list; any other id, including null, gives
        // false.
        if (empPos.contains(billFormId)) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
    }

    /**
     * 执行前端setData，构建F7动态表单列表后调用
     */
    default void afterCreateNewData(ListView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        String showEffect = (String) formShowParameter.getCustomParam(SHOW_EFFECT);
        // A non-empty "showeffect" param from the opener skips both making the toggle visible and
        // seeding the cache.
        if (HRStringUtils.isEmpty(showEffect)) {
            // 显示生效控件
            view.setVisible(true, IS_SHOW_EFFECT);
            // Stores the initial toggle value as "true" or "false" so the cache entry exists
            // before any change.
            Boolean showBus = view.getModel().getDataEntity().getBoolean(IS_SHOW_EFFECT);
            view.getPageCache().put(SHOW_EFFECT, showBus.toString());
        }
    }

    /**
     * 设置生失效日期过滤
     */
    default void reSetBusStatusFilter(SetFilterEvent e) {
        // 重新过滤日期
        List<QFilter> qFilters = e.getQFilters();

        // Removing through the iterator avoids ConcurrentModificationException during the walk.
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter next = iterator.next();

            if (next != null) {
                // 获取过滤字段的属性名
                String property = next.getProperty();
                // All startdate and enddate filters are removed whatever their operator; null
                // entries are left in place.
                if ("startdate".equals(property) || "enddate".equals(property)) {
                    // 开始时间和结束时间属性名，将其从过滤条件集合中移除，后续重新添加
                    iterator.remove();
                }
            }
        }

        // 设置时间
        Date now = HRDateTimeUtils.getNowDate();
        // A record counts as in effect when startdate <= now < enddate; one ending exactly now is
        // excluded.
        QFilter startQFilter = new QFilter("startdate", "<=", now);
        QFilter endQFilter = new QFilter("enddate", ">", now);
        qFilters.add(startQFilter);
        qFilters.add(endQFilter);
    }

    /**
     * 是否显示未生效
     */
    default void changedBillList(PropertyChangedArgs args, ListView view) {
        IDataEntityProperty property = args.getProperty();
        // 获取属性名称
        String name = property.getName();
        // 是否显示未生效
        if (IS_SHOW_EFFECT.equals(name) && isEmpPosF7(view.getBillFormId())) {
            // Reads only the first change and casts its new value to Boolean, then caches it as
            // text before the list reload.
            Boolean showBus = (Boolean) args.getChangeSet()[0].getNewValue();
            view.getPageCache().put(SHOW_EFFECT, showBus.toString());
            // 获取列表视图
            BillList billList = view.getControl("billlistap");
            // 刷新列表数据
            billList.bindData(null);
        }
    }

}
