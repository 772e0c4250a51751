/*
 * Stand-in for the platform's value converter: a value to a number, text or map (from its JSON).
 */
package kd.bos.dataentity.entity;

import java.util.Map;

import com.alibaba.fastjson.JSON;

public class ObjectConverter {

    public static Object convert(Object value, Class<?> type, boolean nullAsDefault) {
        if (value == null) {
            return nullAsDefault && (type == Long.class || type == Integer.class) ? defaultOf(type) : null;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (type == Long.class) {
            return Long.valueOf(value.toString());
        }
        if (type == Integer.class) {
            return Integer.valueOf(value.toString());
        }
        if (type == String.class) {
            return value.toString();
        }
        if (type == Map.class) {
            return JSON.parseObject(value.toString());
        }
        throw new IllegalArgumentException("convert to " + type.getName());
    }

    private static Object defaultOf(Class<?> type) {
        return type == Long.class ? (Object) 0L : (Object) 0;
    }
}
