// Stands in for the platform: the columns of a DataSet.
package kd.bos.algo;

public class RowMeta {
    final String[] fields;

    RowMeta(String[] fields) {
        this.fields = fields;
    }
}
