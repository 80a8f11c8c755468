// Stands in for the platform: a pie chart's series; its items go to the screen.
package kd.bos.form.chart;

import java.util.Arrays;

import kd.bos.stub.Screen;

public class PieSeries {
    private final String name;

    PieSeries(String name) {
        this.name = name;
    }

    public void setPropValue(String prop, Object value) {
    }

    public void setRadius(String inner, String outer) {
    }

    public void setCenter(String x, String y) {
    }

    public void setData(ItemValue[] items) {
        Screen.show("chart " + name + " = " + Arrays.toString(items));
    }
}
