/*
 * Stand-in for the salary layer's law-entity helper of pay subjects. The law entity is mandatory
 * when the salary parameter ("paysubject", "needlaw") is true. The relation of each pay subject
 * (boid) to its law entity over a period is kept as store rows of "hsbs_paysubjectlawrel"
 * (paysubject, lawentity, bsed, bsled); after versions take effect those of the given pay
 * subjects are rebuilt from the effective version rows, each written row logged.
 */
package kd.swc.hsbp.business.paysubject;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import standin.FormView;
import standin.Store;

public final class PaySubjectLawHelper {

    private PaySubjectLawHelper() {
    }

    public static boolean getLawIsMust() {
        return Boolean.parseBoolean(String.valueOf(SWCSalaryParameterServiceHelper.getSalaryParam("paysubject", "needlaw")));
    }

    public static void relLawEntityAfterHis(DynamicObject[] paySubjects, List<Long> boIds) {
        Store.query("hsbs_paysubjectlawrel", List.of(new QFilter("paysubject", "in", boIds)))
                .forEach(rel -> Store.delete("hsbs_paysubjectlawrel", rel.getPkValue()));
        for (DynamicObject paySubject : paySubjects) {
            if (paySubject.getLong("lawentity.id") == 0L) {
                continue;
            }
            DynamicObject rel = new DynamicObject(new DynamicObjectType("hsbs_paysubjectlawrel"));
            rel.set("paysubject", paySubject.getLong("boid"));
            rel.set("lawentity", paySubject.getLong("lawentity.id"));
            rel.set("bsed", paySubject.get("bsed"));
            rel.set("bsled", paySubject.get("bsled"));
            Store.save(rel);
            FormView.log("lawentity relation " + rel.get("paysubject") + " " + rel.get("lawentity")
                    + " " + FormView.text(rel.get("bsed")) + " " + FormView.text(rel.get("bsled")));
        }
    }
}
