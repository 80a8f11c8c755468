// Stands in for the platform: rows of named columns in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterable<Row> {
    private final List<Map<String, Object>> rows;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        // Each iteration replays all rows; platform data sets iterate once.
        List<Row> list = new ArrayList<>();
        rows.forEach(r -> list.add(new Row(r)));
        return list.iterator();
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(rows, fields);
    }
}
