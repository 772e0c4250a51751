/*
 * A frequency without a start rule (year, half year, season, day, other), or none chosen: no rule
 * group shows. Periods last a year, six months, three months or a day; "other" periods cannot be
 * generated.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Calendar;
import java.util.Date;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;

/**
 * 无期间起始规则的频度服务
 */
public class CommonFrequencyService extends CalPeriodFrequencyService {

    /** 频度，未选择时为null */
    private final CalFrequencyEnum frequency;

    public CommonFrequencyService(AbstractFormPlugin plugin, IDataModel model, CalFrequencyEnum frequency) {
        super(plugin, model);
        this.frequency = frequency;
    }

    @Override
    protected String getRuleGroup() {
        return null;
    }

    @Override
    protected String[] getRuleDays() {
        return new String[0];
    }

    @Override
    protected Date nextStart(Date start) {
        if (frequency == null) {
            return null;
        }
        switch (frequency) {
            case YEAR:
                return add(start, Calendar.YEAR, 1);
            case HALF_YEAR:
                return add(start, Calendar.MONTH, 6);
            case SEASON:
                return add(start, Calendar.MONTH, 3);
            case DAY:
                return addDays(start, 1);
            default:
                return null;
        }
    }
}
