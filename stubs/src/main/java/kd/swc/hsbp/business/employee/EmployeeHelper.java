/*
 * Stand-in for the salary layer's employee helper, reading the store: a user's employee is the
 * current hsbs_employee version whose "user" is that user; a position relation is valid while it
 * is not deleted and today lies between its start and end dates.
 */
package kd.swc.hsbp.business.employee;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import standin.Store;

public class EmployeeHelper {

    public static Long getEmployeeIdByUserId(Long userId) {
        List<DynamicObject> employees = Store.query("hsbs_employee",
                Arrays.asList(new QFilter("user.id", "=", userId), BaseDataHisHelper.getHisCurrFilter()));
        return employees.isEmpty() ? null : employees.get(0).getLong("id");
    }

    public static QFilter getEmpposValidateFilter() {
        Date today = HRDateTimeUtils.getNowDate();
        return new QFilter("isdeleted", "=", "0").and(new QFilter("startdate", "<=", today))
                .and(new QFilter("enddate", ">=", today));
    }
}
