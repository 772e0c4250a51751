/*
 * Default methods that a list plugin can mix in to shape an employee selection (F7) list: redirect
 * which list form a lookup opens, show an "isshoweffect" toggle, and limit queries to records in
 * effect at the current moment. afterCreateNewData and changedBillList both write the toggle into
 * the page cache under "showeffect" as the text "true" or "false", so the cache holds the latest
 * toggle value; nothing in this file reads it back. reSetBusStatusFilter replaces any
 * startdate/enddate filters in the event's list with filters for now. setPreOpenForm rewrites the
 * lookup's bill form id and its name/number field keys before the form opens.
 */
package kd.swc.hsbs.formplugin.web.employee;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人员F7静态
 */
public interface IEmployeeF7ListPlugin {

    /**
     * 机构人员树
     */
    String HRPI_EMPTREEF7_QUERYLIST = "hsbs_employeorgquerlistf7";

    /**
     * 人员F7
     */
    String HRPI_EMPNEWF7_QUERYLIST = "hsbs_employeef7querylist";

    /**
     * 任职经历人员F7
     *
     */
    String HRPI_EMPPOSF7_QUERYLIST = "hsbs_empposf7querylist";

    /**
     * 就职人员F7
     */
    String HRPI_EMPPOSORGF7_QUERYLIST = "hrpi_empposorgf7querylist";

    /**
     * 任职经历人员
     *
     */
    String HRPI_EMPPOSF7_QUERY = "hsbs_empposf7query";

    /**
     * 人员列表
     */
    String HRPI_EMPLOYEE_QUERY = "hsbs_employeequery";

    /**
     * 是否显示未生效
     */
    String IS_SHOW_EFFECT = "isshoweffect";

    /**
     * 是否显示未生效参数
     */
    String SHOW_EFFECT = "showeffect";

    /**
     * 判断是否是人员任职经历form
     */
    default boolean isEmpPosF7(String billFormId){
        // True only for the three employment-history ids; any other id, including null, gives
        // false because equals is called on the constants.
        if (HRPI_EMPPOSF7_QUERYLIST.equals(billFormId) || HRPI_EMPPOSF7_QUERY.equals(billFormId)
                || HRPI_EMPPOSORGF7_QUERYLIST.equals(billFormId)) {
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
        // When the opener passed a non-empty "showeffect" param, the toggle is not made visible
        // here and the cache is not seeded.
        String showEffect = (String) formShowParameter.getCustomParam(SHOW_EFFECT);
        if (HRStringUtils.isEmpty(showEffect)) {
            // 显示生效控件
            view.setVisible(true, IS_SHOW_EFFECT);
            // Seeds the cache with the toggle's starting value, so the cache has an entry before
            // the user ever changes it.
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

        // Removal goes through the iterator; calling list.remove inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<QFilter> iterator = qFilters.iterator();
        while (iterator.hasNext()) {
            QFilter next = iterator.next();

            // Null entries are skipped and stay in the list.
            if (next != null) {
                // 获取过滤字段的属性名
                String property = next.getProperty();
                // Every startdate or enddate filter is dropped whatever its operator, so a date
                // range set by the caller is discarded.
                if ("startdate".equals(property) || "enddate".equals(property)){
                    // 开始时间和结束时间属性名，将其从过滤条件集合中移除，后续重新添加
                    iterator.remove();
                }
            }
        }

        // 设置时间
        Date now = HRDateTimeUtils.getNowDate();
        // Example: at noon, a row with enddate exactly noon is excluded because enddate must be
        // strictly later, while a row with startdate exactly noon is included.
        QFilter startQFilter = new QFilter("startdate", "<=", now);
        QFilter endQFilter = new QFilter("enddate", ">", now);
        // The filters are added to the event's own list, so they apply to the query that the event
        // builds.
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
        if(IS_SHOW_EFFECT.equals(name) && isEmpPosF7(view.getBillFormId())){
            // Only the first change in the set is read, and its new value is cast to Boolean.
            Boolean showBus = (Boolean) args.getChangeSet()[0].getNewValue();
            view.getPageCache().put(SHOW_EFFECT, showBus.toString());
            // 获取列表视图
            BillList billList = view.getControl("billlistap");
            // 刷新列表数据
            billList.bindData(null);
        }
    }


    /**
     * 修改form
     */
    default void setPreOpenForm(PreOpenFormEventArgs e) {
        // The cast assumes the form being opened is a list.
        ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
        // Only lookup lists are redirected; a list opened for browsing keeps its form id.
        if (parameter.isLookUp()) {
            String billFormId = parameter.getBillFormId();
            // 人员
            if (HRPI_EMPLOYEE_QUERY.equals(billFormId)) {
                // 替换为人员F7
                parameter.setBillFormId("hrpi_empnewf7querylist");

                // nameKey and numberKey tell the replacement list which fields hold the display
                // name and number; on the employee list they are top-level fields.
                parameter.setCustomParam("nameKey", "name");
                parameter.setCustomParam("numberKey", "empnumber");
            } else if (HRPI_EMPPOSF7_QUERY.equals(billFormId)) {
                // 人员任职经历
                // 替换为人员F7
                parameter.setBillFormId("hrpi_empposf7querylist");

                // The history list reaches name and number through its employee reference, hence
                // the dotted paths.
                parameter.setCustomParam("nameKey", "employee.name");
                parameter.setCustomParam("numberKey", "employee.empnumber");
            }
        }
    }


}
