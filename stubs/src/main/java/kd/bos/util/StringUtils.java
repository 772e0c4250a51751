/*
 * Stand-in for the platform's null-safe string helpers (the util package's copy): the same helpers
 * as kd.bos.dataentity.utils.StringUtils.
 */
package kd.bos.util;

public class StringUtils extends kd.bos.dataentity.utils.StringUtils {
}
