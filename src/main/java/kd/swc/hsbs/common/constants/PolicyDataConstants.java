/*
 * Constants of the policy data forms (policy regions, minimum wage standards, average social
 * wages, the policy data parameter). BD_COUNTRY_CHINA_ID is the bd_country id of China, to which
 * the administrative division pickers are limited.
 */
package kd.swc.hsbs.common.constants;

public interface PolicyDataConstants {

    /**
     * 国家：中国
     */
    Long BD_COUNTRY_CHINA_ID = 1000001L;
}
