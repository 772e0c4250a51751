/*
 * Stand-in for the platform's cache of referenced base data on loads. The in-memory store reads
 * references as they are, so there is nothing to turn off.
 */
package kd.bos.orm.datamanager;

public class CachedLoadReferenceObjectManager {

    public static void disableRefBasedataCache(boolean disable) {
    }
}
