/*
 * The cashier systems a pay subject can be integrated with, by the id of their preset record. The
 * platform's own cashier system pays through fund organisations; any other system, or none (id 0),
 * pays through an account and bank kept on the pay subject.
 */
package kd.swc.hsbs.common.enums;

/**
 * 对接出纳系统
 */
public enum CashIntergrationEnum {

    /** 平台自有出纳 */
    PLATFORM(1010L);

    private final Long id;

    CashIntergrationEnum(Long id) {
        this.id = id;
    }

    /**
     * 是否对接平台自有出纳；0或空为未对接
     */
    public static boolean isKingdee(Long id) {
        return PLATFORM.id.equals(id);
    }
}
