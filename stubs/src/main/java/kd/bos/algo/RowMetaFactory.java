// Stands in for the platform: makes a RowMeta.
package kd.bos.algo;

public class RowMetaFactory {
    public static RowMeta createRowMeta(String[] fields, DataType[] types) {
        return new RowMeta(fields);
    }
}
