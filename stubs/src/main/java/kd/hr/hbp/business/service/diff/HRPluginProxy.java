/*
 * Stand-in for the HR layer's proxy of the extensions of an extension point. The stand-in host has
 * no extensions installed, so the list is empty and a call reaches none.
 */
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class HRPluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    public HRPluginProxy(Object defaultPlugin, Class<T> type, String extPointName, Object filter) {
    }

    public List<T> getPlugins() {
        return plugins;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(plugin -> results.add(call.apply(plugin)));
        return results;
    }
}
