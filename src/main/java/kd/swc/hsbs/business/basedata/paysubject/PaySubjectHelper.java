/*
 * Data look-ups of the pay subject form. The paying fund organisations are the organisations that
 * carry the fund (bankroll) function, enabled.
 */
package kd.swc.hsbs.business.basedata.paysubject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 支付主体帮助类
 */
public final class PaySubjectHelper {

    private PaySubjectHelper() {
    }

    /**
     * 获取可选的付款资金组织id
     *
     * @return 新建的可修改列表；未设置任何资金组织时为null，调用方不做限制
     */
    public static List<Long> getFiReceiveOrgList() {
        SWCDataServiceHelper orgHelper = new SWCDataServiceHelper("bos_org");
        QFilter filter = new QFilter("fisbankroll", "=", Boolean.TRUE);
        filter.and(new QFilter("enable", "=", "1"));
        DynamicObject[] orgs = orgHelper.query("id", new QFilter[] {filter});
        if (orgs.length == 0) {
            return null;
        }
        List<Long> orgIds = new ArrayList<>(orgs.length);
        for (DynamicObject org : orgs) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}
