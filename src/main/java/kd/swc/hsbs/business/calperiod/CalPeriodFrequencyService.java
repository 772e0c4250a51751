/*
 * The rules of one calculation frequency on the period type form. A frequency may have a start
 * rule: a group of fields ("monthfrequencyrule", "salfmonthfrequencyrule", "weekfrequencyrule")
 * holding the days its periods start on. The service shows its own group and makes its days
 * required, hiding the others; says whether the frequency or its start days are missing; whether
 * the batch-generate dialog may open; and generates periods: each starts the day after the
 * previous one ends, from the dialog's start date, and is appended to the grid "entryentity" with
 * its year, year-month, rate and pay dates and a number built from the type's numbering rule.
 */
package kd.swc.hsbs.business.calperiod;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbs.common.vo.BatchGenerateReturnInfo;

/**
 * 期间频度服务
 */
public abstract class CalPeriodFrequencyService {

    /** 期间分录 */
    protected static final String ENTRY_ENTITY = "entryentity";

    /** 各频度的期间起始规则 */
    private static final String[] RULE_GROUPS = {"monthfrequencyrule", "salfmonthfrequencyrule", "weekfrequencyrule"};

    /** 各频度的期间起始日 */
    private static final String[] RULE_DAYS = {"monthday", "halfmonthfirstday", "halfmonthsecday", "weekday"};

    protected final AbstractFormPlugin plugin;

    /**
     * Data model of the period type form; rule days, numbering settings and the period grid are
     * read from it and written to it.
     */
    protected final IDataModel model;

    protected CalPeriodFrequencyService(AbstractFormPlugin plugin, IDataModel model) {
        this.plugin = plugin;
        this.model = model;
    }

    /**
     * 频度的期间起始规则，无规则时为null
     */
    protected abstract String getRuleGroup();

    /**
     * 频度的期间起始日字段
     */
    protected abstract String[] getRuleDays();

    /**
     * 下一期间的开始日期，无法推算时为null
     */
    protected abstract Date nextStart(Date start);

    /**
     * 频度或期间起始规则未维护
     */
    public boolean frequencyNotNull(String frequency) {
        // Because && binds tighter than ||, this is true when the frequency is empty, or when the
        // service has rule days and the first one is unfilled; a service with no rule days checks
        // only the frequency.
        return SWCStringUtils.isEmpty(frequency) || getRuleDays().length > 0 && isEmptyDay(getRuleDays()[0]);
    }

    /**
     * 期间起始规则的必填参数未维护
     */
    public boolean parametersMandatory() {
        // For half-month, a missing second day counts too; with no rule days this is false.
        return Arrays.stream(getRuleDays()).anyMatch(this::isEmptyDay);
    }

    /**
     * 显示频度的期间起始规则并设其起始日必填，隐藏其他规则
     */
    public void setVisible(IDataModel dataModel) {
        // A null rule group matches none of the groups, so the common service hides all three.
        for (String group : RULE_GROUPS) {
            plugin.getView().setVisible(group.equals(getRuleGroup()), group);
        }
        // A day field is required only while it is shown, so the hidden days of another frequency
        // never block saving.
        for (String day : RULE_DAYS) {
            boolean own = Arrays.asList(getRuleDays()).contains(day);
            FieldEdit fieldEdit = plugin.getView().getControl(day);
            fieldEdit.setMustInput(own);
            fieldEdit.setVisible(day, own);
        }
    }

    /**
     * 是否可以打开批量生成页面；不可以且需确认时map中放入code
     */
    public boolean checkButtonEnable(BeforeDoOperationEventArgs args, Map<String, Object> map) {
        // Opens only when every rule day is filled; the map is left alone here and is used by
        // overrides.
        return !parametersMandatory();
    }

    /**
     * 按批量生成信息追加期间分录，返回新分录的行号
     */
    public int[] batchGenerateCalPeriod(BatchGenerateReturnInfo info) {
        DynamicObject header = model.getDataEntity();
        // Sized for the requested count and trimmed at the end if generation stops early.
        int[] rows = new int[info.getCreateRowCount()];
        // Counts each number base built in this call, so equal bases get serials 1, 2, 3 in order.
        Map<String, Integer> serials = new HashMap<>(16);
        Set<String> used = new HashSet<>(16);
        // Numbers already in the grid; a generated number that collides is passed over for the
        // next serial.
        for (DynamicObject row : model.getEntryEntity(ENTRY_ENTITY)) {
            used.add(row.getString("periodnumber"));
        }
        Date start = info.getStartDate();
        int count = 0;
        for (; count < rows.length; count++) {
            Date next = nextStart(start);
            // A null next start (frequency "other" or none) ends the loop, so fewer rows than
            // requested come back.
            if (next == null) {
                break;
            }
            // A period ends the day before the next one starts: a start on the 25th with a next
            // start on the 25th of the following month ends on the 24th.
            Date end = addDays(next, -1);
            rows[count] = model.createNewEntryRow(ENTRY_ENTITY);
            DynamicObject period = model.getEntryRowEntity(ENTRY_ENTITY, rows[count]);
            period.set("startdate", start);
            period.set("enddate", end);
            // Period year holds the first of January of the end date's year, and the period date
            // holds the first of its month, both at midnight.
            period.set("periodyear", truncate(end, Calendar.MONTH));
            period.set("perioddate", truncate(end, Calendar.DAY_OF_MONTH));
            period.set("ratedate", end);
            period.set("paydate", end);
            period.set("periodcalfrequency", header.getDynamicObject("calfrequency"));
            String number;
            // With a serial width, numbers already in the grid are skipped: if "P001" exists, the
            // next call yields "P002"; without a width the loop runs once.
            do {
                number = getPeriodNumber(header, period, serials);
            } while (header.getInt("serialnumber") > 0 && used.contains(number));
            period.set("periodnumber", number);
            period.set("periodname", number);
            // The first period is set only for the first row; the last is overwritten on each
            // pass.
            if (count == 0) {
                info.setFirstPeriod(getPeriodMap(start, end));
            }
            info.setLastPeriod(getPeriodMap(start, end));
            // The next period begins on this one's next start, so the periods leave no gaps.
            start = next;
        }
        plugin.getView().updateView(ENTRY_ENTITY);
        // Drops the unused tail: 12 requested and 0 created returns an empty array.
        return Arrays.copyOf(rows, count);
    }

    /**
     * 期间编码：前缀 + 编码主题 + 后缀 + 同一编码主题下的流水号
     */
    private static String getPeriodNumber(DynamicObject header, DynamicObject period, Map<String, Integer> serials) {
        String subject = header.getString("periodnumbersubject");
        // A period date subject gives year-month, a period year subject gives year, and any other
        // field gives the full date.
        String pattern = "perioddate".equals(subject) ? "yyyyMM" : "periodyear".equals(subject) ? "yyyy" : "yyyyMMdd";
        Date subjectDate = SWCStringUtils.isEmpty(subject) ? null : period.getDate(subject);
        String number = text(header.getString("periodnumberprefix"))
            + (subjectDate == null ? "" : SWCDateTimeUtils.format(subjectDate, pattern))
            + text(header.getString("periodnumbersuffix"));
        // merge yields 1 for a new base and one more for each repeat.
        int serial = serials.merge(number, 1, Integer::sum);
        int width = header.getInt("serialnumber");
        // Width 3 and serial 7 give "007"; a width of 0 or less leaves the base alone.
        return width > 0 ? number + String.format("%0" + width + "d", serial) : number;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static Map<String, String> getPeriodMap(Date start, Date end) {
        Map<String, String> period = new HashMap<>(4);
        period.put("startdate", SWCDateTimeUtils.formatUseUserFormat(start));
        period.put("enddate", SWCDateTimeUtils.formatUseUserFormat(end));
        return period;
    }

    private boolean isEmptyDay(String key) {
        Object value = model.getValue(key);
        // A day field left at 0 counts as unfilled.
        return value == null || "".equals(value.toString()) || "0".equals(value.toString());
    }

    protected static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Adding months clamps the day to the last day of a shorter month.
     */
    protected static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    /**
     * 日期截取到年（清月及以下）或年月（清日及以下）
     */
    private static Date truncate(Date date, int fromField) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // MONTH truncates to the start of the year, DAY_OF_MONTH to the start of the month; the
        // time of day is cleared in both cases.
        if (fromField == Calendar.MONTH) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
