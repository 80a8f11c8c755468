// Stands in for the platform: collects rows into a DataSet.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSetBuilder {
    private final RowMeta meta;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    public DataSetBuilder append(Object[] values) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < meta.fields.length; i++) {
            row.put(meta.fields[i], values[i]);
        }
        rows.add(row);
        return this;
    }

    public DataSet build() {
        return new DataSet(rows);
    }
}
