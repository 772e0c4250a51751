/*
 * Stand-in for the platform's page cache: string entries kept per page id, so that
 * new PageCache(pageId) sees what that page put.
 */
package kd.bos.mvc.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {

    private static final Map<String, Map<String, String>> PAGES = new HashMap<>();

    private final Map<String, String> entries;

    public PageCache(String pageId) {
        entries = PAGES.computeIfAbsent(pageId, id -> new TreeMap<>());
    }

    @Override
    public String get(String key) {
        return entries.get(key);
    }

    @Override
    public void put(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }

    /** Entries are kept at once; nothing is left to save. */
    @Override
    public void saveChanges() {
    }

    /** Host member: a new run starts with no page entries. */
    public static void clearAll() {
        PAGES.clear();
    }

    /** Host member: every entry, sorted by key. */
    public Map<String, String> entries() {
        return entries;
    }
}
