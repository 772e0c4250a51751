/*
 * Stand-in for the platform's request of system custom parameters: the keys asked for.
 */
package kd.bos.entity.param;

import java.util.LinkedHashSet;
import java.util.Set;

public class CustomParam {

    private final Set<String> searchKeySet = new LinkedHashSet<>();

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }
}
