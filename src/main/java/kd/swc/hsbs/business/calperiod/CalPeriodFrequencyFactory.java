/*
 * Picks the rules of a calculation frequency by its type (a CalFrequencyEnum name; null or empty
 * when none is chosen).
 */
package kd.swc.hsbs.business.calperiod;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.CalFrequencyEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 期间频度服务工厂
 */
public final class CalPeriodFrequencyFactory {

    private CalPeriodFrequencyFactory() {
    }

    /**
     * Maps a frequency type name to its service: MONTH and HALF_MONTH get their own start rules,
     * WEEK and BIWEEKLY share one class with periods of 7 and 14 days, and any other type goes to
     * the common service, which keeps the enum to pick its period length.
     */
    public static CalPeriodFrequencyService getCalPeriodFrequencyService(String type, AbstractFormPlugin plugin,
        IDataModel model) {
        // Enum valueOf throws IllegalArgumentException for a non-empty name outside
        // CalFrequencyEnum, so only a null or empty type yields null here.
        CalFrequencyEnum frequency = SWCStringUtils.isEmpty(type) ? null : CalFrequencyEnum.valueOf(type);
        if (frequency == null) {
            // Without a frequency, nextStart returns null, so batch generation creates no rows.
            return new CommonFrequencyService(plugin, model, null);
        }
        switch (frequency) {
            case MONTH:
                return new MonthFrequencyService(plugin, model);
            case HALF_MONTH:
                return new HalfMonthFrequencyService(plugin, model);
            case WEEK:
                return new WeekFrequencyService(plugin, model, 7);
            case BIWEEKLY:
                return new WeekFrequencyService(plugin, model, 14);
            default:
                return new CommonFrequencyService(plugin, model, frequency);
        }
    }
}
