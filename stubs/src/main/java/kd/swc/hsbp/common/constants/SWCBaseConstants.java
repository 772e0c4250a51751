/*
 * Stand-in for the salary layer's base constants: China's bd_country id, as the tax stand-ins
 * take it.
 */
package kd.swc.hsbp.common.constants;

public class SWCBaseConstants {

    public static final Long COUNTRY_ID_CHINA = 1000001L;
}
