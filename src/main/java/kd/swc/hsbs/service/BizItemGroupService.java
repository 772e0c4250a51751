/*
 * Checks of the business item group form's item rows: the submitted start and end dates, the
 * submitted max and min values, and each of them against the range the business item allows. An
 * empty value or bound passes. getBizItemMaxSize is the most items a group may hold in use.
 */
package kd.swc.hsbs.service;

import java.math.BigDecimal;
import java.util.Date;

public final class BizItemGroupService {

    /**
     * 业务项目组中使用状态为可用的业务项目最大个数
     */
    private static final int BIZ_ITEM_MAX_SIZE = 50;

    /**
     * 可用业务项目的最大个数
     *
     * @return 最大个数
     */
    public static int getBizItemMaxSize() {
        return BIZ_ITEM_MAX_SIZE;
    }

    /**
     * 提报最晚日期须晚于提报最早日期
     *
     * @param startDate 提报最早日期
     * @param endDate 提报最晚日期
     * @return 校验是否通过
     */
    public boolean checkSubmitStartAndEndDate(Date startDate, Date endDate) {
        if (startDate == null || endDate == null) {
            return true;
        }
        return endDate.after(startDate);
    }

    /**
     * 提报日期须在业务项目的最早、最晚日期范围内
     *
     * @param earliestDate 业务项目最早日期
     * @param lastDate 业务项目最晚日期
     * @param submitDate 提报日期
     * @return 校验是否通过
     */
    public boolean checkSubmitDateRange(Date earliestDate, Date lastDate, Date submitDate) {
        if (submitDate == null) {
            return true;
        }
        if (earliestDate != null && submitDate.before(earliestDate)) {
            return false;
        }
        return lastDate == null || !submitDate.after(lastDate);
    }

    /**
     * 提报最大输入值须大于等于提报最小输入值
     *
     * @param minValue 提报最小输入值
     * @param maxValue 提报最大输入值
     * @return 校验是否通过
     */
    public boolean checkSubmitMaxAndMinVal(BigDecimal minValue, BigDecimal maxValue) {
        if (minValue == null || maxValue == null) {
            return true;
        }
        return maxValue.compareTo(minValue) >= 0;
    }

    /**
     * 提报值须在业务项目的最小、最大值范围内
     *
     * @param minValue 业务项目最小值
     * @param maxValue 业务项目最大值
     * @param submitValue 提报值
     * @return 校验是否通过
     */
    public boolean checkSubmitValueRange(BigDecimal minValue, BigDecimal maxValue, BigDecimal submitValue) {
        if (submitValue == null) {
            return true;
        }
        if (minValue != null && submitValue.compareTo(minValue) < 0) {
            return false;
        }
        return maxValue == null || submitValue.compareTo(maxValue) <= 0;
    }
}
