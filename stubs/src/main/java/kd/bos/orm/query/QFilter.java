// Stand-in for the platform's query filter: conditions on field paths joined by and/or, with and binding tighter
// than or, evaluated on loaded objects. A path through an entry matches when any of its rows matches.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<List<Object[]>> groups = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        or(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        groups.get(groups.size() - 1).add(new Object[]{property, cp.trim().toLowerCase(), value});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        groups.add(new ArrayList<>());
        return and(property, cp, value);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean testAll(QFilter[] filters, DynamicObject object) {
        for (int i = 0; filters != null && i < filters.length; i++) {
            if (filters[i] != null && !filters[i].test(object)) {
                return false;
            }
        }
        return true;
    }

    public boolean test(DynamicObject object) {
        for (List<Object[]> group : groups) {
            boolean all = true;
            for (Object[] condition : group) {
                all = all && matches(object.getPathValues((String) condition[0]), (String) condition[1], condition[2]);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(List<Object> values, String cp, Object expected) {
        for (Object value : values) {
            if (value != null && matches(value, cp, expected)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Object value, String cp, Object expected) {
        switch (cp) {
            case "=":
                return compare(value, expected) == 0;
            case "<>":
            case "!=":
                return expected != null && compare(value, expected) != 0;
            case "in":
                for (Object one : candidates(expected)) {
                    if (compare(value, one) == 0) {
                        return true;
                    }
                }
                return false;
            case "<":
                return compare(value, expected) < 0;
            case "<=":
                return compare(value, expected) <= 0;
            case ">":
                return compare(value, expected) > 0;
            case ">=":
                return compare(value, expected) >= 0;
            // Any compare type not listed above, such as like or not in, throws here, whereas the
            // platform's QFilter accepts those compare types.
            default:
                throw new IllegalArgumentException("Unsupported compare type " + cp);
        }
    }

    private static Collection<?> candidates(Object expected) {
        if (expected instanceof Collection) {
            return (Collection<?>) expected;
        }
        if (expected instanceof Object[]) {
            return Arrays.asList((Object[]) expected);
        }
        return Collections.singletonList(expected);
    }

    /**
     * Compares numbers by value, dates by time and anything else by its text; a missing value compares as unequal.
     */
    public static int compare(Object value, Object expected) {
        if (expected instanceof DynamicObject) {
            expected = ((DynamicObject) expected).getPkValue();
        }
        if (value == null || expected == null) {
            return value == expected ? 0 : 1;
        }
        if (value instanceof Number && expected instanceof Number) {
            return new BigDecimal(value.toString()).compareTo(new BigDecimal(expected.toString()));
        }
        if (value instanceof Date && expected instanceof Date) {
            return Long.compare(((Date) value).getTime(), ((Date) expected).getTime());
        }
        return value.toString().compareTo(expected.toString());
    }
}
