/*
 * Stand-in for the platform's null-safe collection helpers (the util package's copy): the same
 * helpers as kd.bos.orm.util.CollectionUtils.
 */
package kd.bos.util;

public class CollectionUtils extends kd.bos.orm.util.CollectionUtils {
}
