/*
 * Stand-in for the platform's null-safe string helpers (ORM's copy): the same helpers as
 * kd.bos.dataentity.utils.StringUtils.
 */
package kd.bos.orm.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
