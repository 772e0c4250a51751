/*
 * A policy region (hsbs_policyregion) as the policy data sync finds it for an administrative
 * division.
 */
package kd.swc.hsbs.common.vo;

/**
 * 政策区域
 */
public class PolicyRegionVo {

    private final Long id;

    public PolicyRegionVo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
