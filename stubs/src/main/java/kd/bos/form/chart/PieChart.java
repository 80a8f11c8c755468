// Stands in for the platform: a pie chart; only its series' items are shown.
package kd.bos.form.chart;

import kd.bos.form.control.Control;

public class PieChart extends Control {
    public void clearData() {
    }

    public void setShowTooltip(boolean show) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setTitleAlign(XAlign x, YAlign y) {
    }

    public PieSeries createPieSeries(String name) {
        return new PieSeries(name);
    }

    public void addTooltip(String prop, Object value) {
    }

    public void setLegendPropValue(String prop, Object value) {
    }

    public void refresh() {
    }
}
