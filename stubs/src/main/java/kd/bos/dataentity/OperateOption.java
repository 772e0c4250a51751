/*
 * Stand-in for the platform's operation option: named string variables handed to an operation.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name) {
        if (!variables.containsKey(name)) {
            throw new IllegalArgumentException("no variable " + name);
        }
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** Whether the variable is set; its text goes into the holder, whatever the holder's type. */
    @SuppressWarnings("unchecked")
    public <T> boolean tryGetVariableValue(String name, RefObject<T> value) {
        if (!variables.containsKey(name)) {
            return false;
        }
        ((RefObject<Object>) value).setValue(variables.get(name));
        return true;
    }

    /** Host member: the variables, for the effect log. */
    public Map<String, String> getVariables() {
        return variables;
    }
}
