/*
 * Stand-in for the salary layer's kinds of pooled background task.
 */
package kd.swc.hsbp.common.enums;

public enum SWCUnifiedTaskTypeEnum {
    SWC_HSAS_COMMONASYNCTASK,
    SWC_HSAS_PERSONSYNCTASK
}
