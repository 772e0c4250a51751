/*
 * Stand-in for the HR import service's kinds of task cache entry.
 */
package kd.hr.hies.common.constant;

public enum ImportCacheKeyType {
    IMPORT
}
