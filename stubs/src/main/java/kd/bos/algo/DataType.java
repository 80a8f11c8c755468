// Stands in for the platform: the type of a DataSet column.
package kd.bos.algo;

public class DataType {
    public static final DataType LongType = new DataType();
    public static final DataType BigDecimalType = new DataType();
    public static final DataType StringType = new DataType();
}
