// Stands in for the treasury base module: null, blank text, empty collection, map or array, and a zero number are empty.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    public static boolean isEmpty(Object o) {
        return o == null || o instanceof String && ((String) o).isBlank()
                || o instanceof Collection && ((Collection<?>) o).isEmpty() || o instanceof Map && ((Map<?, ?>) o).isEmpty()
                || o.getClass().isArray() && Array.getLength(o) == 0
                || o instanceof Number && new BigDecimal(o.toString()).signum() == 0;
    }

    public static boolean isNoEmpty(Object o) {
        return !isEmpty(o);
    }
}
