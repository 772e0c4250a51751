/*
 * What a wage policy data update covers: the administrative divisions, the data kind (syncRange
 * "1" average social wages, "2" minimum wage standards), the policy year (null: every year the
 * policy service has), the strategy (syncStrategy "1" adds only the missing records, any other
 * value also updates the existing ones) and whether manually kept records are overwritten.
 */
package kd.swc.hsbs.common.vo;

import java.util.Date;
import java.util.List;

/**
 * 同步政策数据（工资类）参数
 */
public class SyncPolicyWageDataVo {

    private boolean coverHandwork;

    private List<Long> specifiedDivIds;

    private String syncStrategy;

    private Date policyYear;

    private String syncRange;

    public boolean isCoverHandwork() {
        return coverHandwork;
    }

    public void setCoverHandwork(boolean coverHandwork) {
        this.coverHandwork = coverHandwork;
    }

    public List<Long> getSpecifiedDivIds() {
        return specifiedDivIds;
    }

    public void setSpecifiedDivIds(List<Long> specifiedDivIds) {
        this.specifiedDivIds = specifiedDivIds;
    }

    public String getSyncStrategy() {
        return syncStrategy;
    }

    public void setSyncStrategy(String syncStrategy) {
        this.syncStrategy = syncStrategy;
    }

    public Date getPolicyYear() {
        return policyYear;
    }

    public void setPolicyYear(Date policyYear) {
        this.policyYear = policyYear;
    }

    public String getSyncRange() {
        return syncRange;
    }

    public void setSyncRange(String syncRange) {
        this.syncRange = syncRange;
    }
}
