/*
 * Half-month frequency: periods start on the two days of month of the rule
 * "salfmonthfrequencyrule" ("halfmonthfirstday", "halfmonthsecday"). The two days should be 13 to
 * 16 days apart; when they are not, the batch dialog opens only after the user agrees (the
 * re-run operation carries the option "operation").
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 半月频度服务
 */
public class HalfMonthFrequencyService extends CalPeriodFrequencyService {

    public HalfMonthFrequencyService(AbstractFormPlugin plugin, IDataModel model) {
        super(plugin, model);
    }

    @Override
    protected String getRuleGroup() {
        return "salfmonthfrequencyrule";
    }

    @Override
    protected String[] getRuleDays() {
        return new String[] {"halfmonthfirstday", "halfmonthsecday"};
    }

    @Override
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> map) {
        if (!super.checkButtonEnable(args, map)) {
            return false;
        }
        FormOperate operate = (FormOperate) args.getSource();
        // When the option carries "operation", the user has already agreed to an odd interval, so
        // the interval check is skipped.
        if (operate.getOption().tryGetVariableValue("operation", new RefObject<>())) {
            return true;
        }
        // abs makes the order of the two days irrelevant: days 1 and 16 give 15 and pass, while
        // days 1 and 20 give 19 and put code "halfmonthinterval" in the map for the caller to ask
        // the user.
        int interval = Math.abs(getSecondDay() - getFirstDay());
        if (interval < 13 || interval > 16) {
            map.put("code", "halfmonthinterval");
            return false;
        }
        return true;
    }

    /**
     * 本月的第二起始日，已过则为下月的第一起始日
     */
    @Override
    protected Date nextStart(Date start) {
        // The smaller day is the first start, whichever field holds it.
        int firstDay = Math.min(getFirstDay(), getSecondDay());
        int secondDay = Math.max(getFirstDay(), getSecondDay());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // The second day is clamped to the month's length: 31 in a 30-day month becomes 30.
        int secondStart = Math.min(secondDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        if (calendar.get(Calendar.DAY_OF_MONTH) < secondStart) {
            calendar.set(Calendar.DAY_OF_MONTH, secondStart);
        } else {
            // Going to the 1st before adding a month keeps the result inside the next month, and
            // the first day is then clamped to that month. With days 1 and 16, the day after the
            // 1st is the 16th, and after the 16th comes the next month's 1st.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(firstDay, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return calendar.getTime();
    }

    private int getFirstDay() {
        return model.getDataEntity().getInt("halfmonthfirstday");
    }

    private int getSecondDay() {
        return model.getDataEntity().getInt("halfmonthsecday");
    }
}
