/*
 * Stand-in for the platform's object helpers: empty means null, false (an unchecked checkbox), an
 * empty text, array, collection or map.
 */
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        if (value == null || Boolean.FALSE.equals(value)) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value instanceof Map && ((Map<?, ?>) value).isEmpty();
    }

    public static boolean nullSafeEquals(Object left, Object right) {
        return Objects.deepEquals(left, right);
    }
}
