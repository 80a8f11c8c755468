// Stands in for the platform: a DataSet grouped by fields, with sums per group.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final List<Map<String, Object>> rows;
    private final String[] fields;
    private final List<String> sums = new ArrayList<>();

    GroupbyDataSet(List<Map<String, Object>> rows, String[] fields) {
        this.rows = rows;
        this.fields = fields;
    }

    public GroupbyDataSet sum(String field) {
        sums.add(field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (String f : fields) {
                key.add(row.get(f));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> g = new LinkedHashMap<>();
                for (String f : fields) {
                    g.put(f, row.get(f));
                }
                return g;
            });
            for (String s : sums) {
                Object v = row.get(s);
                BigDecimal old = (BigDecimal) group.get(s);
                BigDecimal add = v == null ? null : new BigDecimal(v.toString());
                group.put(s, old == null ? add : add == null ? old : old.add(add));
            }
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
