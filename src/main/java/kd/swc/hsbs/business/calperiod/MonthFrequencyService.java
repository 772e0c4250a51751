/*
 * Month frequency: periods start on the day of month of the rule "monthfrequencyrule"
 * ("monthday"); each lasts one month.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Calendar;
import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 月频度服务
 */
public class MonthFrequencyService extends CalPeriodFrequencyService {

    public MonthFrequencyService(AbstractFormPlugin plugin, IDataModel model) {
        super(plugin, model);
    }

    @Override
    protected String getRuleGroup() {
        return "monthfrequencyrule";
    }

    @Override
    protected String[] getRuleDays() {
        return new String[] {"monthday"};
    }

    @Override
    protected Date nextStart(Date start) {
        return add(start, Calendar.MONTH, 1);
    }
}
