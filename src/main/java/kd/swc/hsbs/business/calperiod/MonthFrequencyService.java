/*
 * Month frequency: periods start on the day of month of the rule "monthfrequencyrule"
 * ("monthday"), or on the month's last day when the month is shorter; each lasts one month.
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

    /**
     * 本月的起始日，已过则为下月的起始日；起始日超过当月天数时取月末
     */
    @Override
    protected Date nextStart(Date start) {
        int monthDay = model.getDataEntity().getInt("monthday");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        if (calendar.get(Calendar.DAY_OF_MONTH) >= Math.min(monthDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(monthDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTime();
    }
}
