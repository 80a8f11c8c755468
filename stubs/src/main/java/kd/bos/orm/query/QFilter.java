// Stands in for the platform: a filter, judged on records in memory and written as SQL.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    /** Whether a record matches: the nested filters are applied in the order they were added. */
    public boolean test(DynamicObject record) {
        boolean result = values(record, property).stream().anyMatch(this::compare);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(record);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject record) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(record));
    }

    /** The values at a path, through references and entry collections; a reference gives its id. */
    public static List<Object> values(Object node, String path) {
        if (node instanceof Collection) {
            List<Object> all = new ArrayList<>();
            ((Collection<?>) node).forEach(o -> all.addAll(values(o, path)));
            return all;
        }
        if (!(node instanceof DynamicObject)) {
            return Collections.singletonList(node);
        }
        DynamicObject obj = (DynamicObject) node;
        if (path == null) {
            return Collections.singletonList(obj.getPkValue());
        }
        Object literal = obj.get(path);
        if (literal != null) {
            return values(literal, null);
        }
        int dot = path.indexOf('.');
        return dot < 0 ? Collections.singletonList(null)
                : values(obj.get(path.substring(0, dot)), path.substring(dot + 1));
    }

    private boolean compare(Object actual) {
        switch (cp) {
            case "in":
                return asList(value).stream().anyMatch(v -> same(actual, v));
            case "=":
                return same(actual, value);
            case "!=":
                return !same(actual, value);
            // Every operator other than in, =, !=, >=, <= and > falls through to here and is
            // judged as <. So a like filter, which the platform's QFilter runs as a text match,
            // becomes an ordering test in this stub.
            default:
                if (actual == null || value == null) {
                    return false;
                }
                int c = order(actual, value);
                return ">=".equals(cp) ? c >= 0 : "<=".equals(cp) ? c <= 0 : ">".equals(cp) ? c > 0 : c < 0;
        }
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number || a instanceof Date && b instanceof Date
                ? order(a, b) == 0 : Objects.equals(a, b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        return ((Comparable) a).compareTo(b);
    }

    private static List<Object> asList(Object v) {
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        List<Object> list = new ArrayList<>();
        if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    private static String sql(Object v) {
        return v instanceof String ? "'" + v + "'" : String.valueOf(v);
    }

    /** The filter as SQL, e.g. fcompanyid in (1,2). */
    @Override
    public String toString() {
        String s = property + " " + cp + " " + ("in".equals(cp)
                ? asList(value).stream().map(QFilter::sql).collect(Collectors.joining(",", "(", ")")) : sql(value));
        for (Object[] nest : nests) {
            s = "(" + s + ") " + nest[0] + " (" + nest[1] + ")";
        }
        return s;
    }
}
