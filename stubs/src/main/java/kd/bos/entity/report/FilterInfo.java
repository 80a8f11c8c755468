// Stands in for the platform: a report's filter items.
package kd.bos.entity.report;

import java.util.LinkedHashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, Object> items = new LinkedHashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, value);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
