/*
 * What the batch-generate dialog of a period type returns: the start date and the number of
 * periods to generate. The period type form adds its frequency; generation fills in the first and
 * last period generated (each a map with "startdate" and "enddate" in the user's date format) for
 * the result dialog.
 */
package kd.swc.hsbs.common.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * 批量生成期间返回信息
 */
public class BatchGenerateReturnInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 开始日期 */
    private Date startDate;

    /** 生成期数 */
    private int createRowCount;

    /** 频度id */
    private Long calFrequencyPkValue;

    /** 第一期 */
    private Map<String, String> firstPeriod;

    /** 最后一期 */
    private Map<String, String> lastPeriod;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public int getCreateRowCount() {
        return createRowCount;
    }

    public void setCreateRowCount(int createRowCount) {
        this.createRowCount = createRowCount;
    }

    public Long getCalFrequencyPkValue() {
        return calFrequencyPkValue;
    }

    public void setCalFrequencyPkValue(Long calFrequencyPkValue) {
        this.calFrequencyPkValue = calFrequencyPkValue;
    }

    public Map<String, String> getFirstPeriod() {
        return firstPeriod;
    }

    public void setFirstPeriod(Map<String, String> firstPeriod) {
        this.firstPeriod = firstPeriod;
    }

    public Map<String, String> getLastPeriod() {
        return lastPeriod;
    }

    public void setLastPeriod(Map<String, String> lastPeriod) {
        this.lastPeriod = lastPeriod;
    }
}
