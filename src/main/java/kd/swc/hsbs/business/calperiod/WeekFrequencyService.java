/*
 * Week and biweekly frequency: periods start on the weekday of the rule "weekfrequencyrule"
 * ("weekday"); each lasts one or two weeks.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 周频度服务
 */
public class WeekFrequencyService extends CalPeriodFrequencyService {

    private final int days;

    public WeekFrequencyService(AbstractFormPlugin plugin, IDataModel model, int days) {
        super(plugin, model);
        this.days = days;
    }

    @Override
    protected String getRuleGroup() {
        return "weekfrequencyrule";
    }

    @Override
    protected String[] getRuleDays() {
        return new String[] {"weekday"};
    }

    @Override
    protected Date nextStart(Date start) {
        return addDays(start, days);
    }
}
