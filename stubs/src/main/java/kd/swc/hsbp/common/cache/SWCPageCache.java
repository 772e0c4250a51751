/*
 * Stand-in for the salary layer's typed page cache: values of any type kept as JSON text in the
 * form's page cache, and read back as the type asked for (null when absent).
 */
package kd.swc.hsbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        pageCache.put(key, JSON.toJSONString(value));
    }

    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        return text == null ? null : JSON.parseObject(text, type);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
