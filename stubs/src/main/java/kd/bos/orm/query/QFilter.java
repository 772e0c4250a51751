/*
 * Stand-in for the platform's query filter. It keeps "property operator value" with the filters
 * joined to it by and/or (which change this filter, as the platform's do), and evaluates itself
 * against a data entity for the in-memory store. A property that is a number literal, as in
 * new QFilter("1", "=", 1), compares that literal. A checkbox's Boolean matches the text "1" or
 * "0" as the stored flag does.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"OR", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Host member: whether the data entity passes this filter and the ones joined to it. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "AND".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    /** Host member: whether the data entity passes every filter given. */
    public static boolean testAll(DynamicObject row, Collection<QFilter> filters) {
        return filters.stream().allMatch(filter -> filter == null || filter.test(row));
    }

    private boolean testOwn(DynamicObject row) {
        Object got = property.matches("-?\\d+") ? Long.valueOf(property) : row.get(property);
        if (got == null && property.endsWith(".id")) {
            // an unset reference's id column holds 0, as the database's does
            got = 0L;
        }
        if (got instanceof List && !(got instanceof DynamicObjectCollection)) {
            // a path through an entry or multi-select field: one of its rows passes (none: as null)
            List<?> items = (List<?>) got;
            return items.isEmpty() ? testValue(null) : items.stream().anyMatch(this::testValue);
        }
        return testValue(got);
    }

    private boolean testValue(Object got) {
        Object left = got instanceof DynamicObject ? ((DynamicObject) got).getPkValue() : got;
        switch (cp) {
            case "=":
                return same(left, value);
            case "!=":
            case "<>":
                return !same(left, value);
            case ">":
                return compare(left, value) > 0;
            case ">=":
                return compare(left, value) >= 0;
            case "<":
                return compare(left, value) < 0;
            case "<=":
                return compare(left, value) <= 0;
            case "in":
                return values().stream().anyMatch(v -> same(left, v));
            case "not in":
                return values().stream().noneMatch(v -> same(left, v));
            case "like":
                return left != null && like(left.toString());
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value instanceof long[] ? Arrays.stream((long[]) value).boxed().toList() : List.of(value);
    }

    private boolean like(String text) {
        String regex = Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
        return Pattern.compile(regex, Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean same(Object left, Object right) {
        if (left instanceof Character || right instanceof Character) {
            // A character value matches the one-letter text the column holds, as the database's does.
            return Objects.equals(String.valueOf(left), String.valueOf(right));
        }
        if (left instanceof Boolean && right instanceof String || left instanceof String && right instanceof Boolean) {
            // A checkbox is stored as "1" or "0", so it matches that text as well as the Boolean.
            return Objects.equals(flag(left), flag(right));
        }
        if (left instanceof Number && right instanceof Number
                || left instanceof Number && isNumeric(right) || right instanceof Number && isNumeric(left)) {
            return compare(left, right) == 0;
        }
        return Objects.equals(left, right);
    }

    private static String flag(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : (String) value;
    }

    private static boolean isNumeric(Object value) {
        return value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object left, Object right) {
        if (left == null || right == null) {
            return left == right ? 0 : left == null ? -1 : 1;
        }
        if (left instanceof Number || right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return ((Comparable) left).compareTo(right);
    }

    @Override
    public String toString() {
        String own = property + " " + cp + (cp.contains("null") ? "" : " " + text(value));
        StringBuilder text = new StringBuilder(nests.isEmpty() ? own : "(" + own + ")");
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }

    private static String text(Object value) {
        if (value instanceof String) {
            return "'" + value + "'";
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof Collection || value instanceof Object[] || value instanceof long[]) {
            List<String> items = new ArrayList<>();
            new QFilter("", "in", value).values().forEach(v -> items.add(text(v)));
            return "(" + String.join(", ", items) + ")";
        }
        return String.valueOf(value);
    }
}
