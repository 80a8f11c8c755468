// Stands in for the platform: vertical alignment.
package kd.bos.form.chart;

public enum YAlign {
    center
}
