/*
 * Stand-in for the platform's null-safe string helpers; commons-lang does the work.
 */
package kd.bos.orm.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return org.apache.commons.lang.StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return org.apache.commons.lang.StringUtils.isNotEmpty(text);
    }

    public static boolean isBlank(String text) {
        return org.apache.commons.lang.StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(String text) {
        return org.apache.commons.lang.StringUtils.isNotBlank(text);
    }

    public static boolean equals(String left, String right) {
        return org.apache.commons.lang.StringUtils.equals(left, right);
    }

    public static boolean equalsIgnoreCase(String left, String right) {
        return org.apache.commons.lang.StringUtils.equalsIgnoreCase(left, right);
    }
}
