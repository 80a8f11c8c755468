// Stands in for the platform: horizontal alignment.
package kd.bos.form.chart;

public enum XAlign {
    center
}
