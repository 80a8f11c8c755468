// Stands in for the platform: an item of a selected list, its value and text.
package kd.bos.entity;

public class ValueTextItem {
    private final String value;
    private final String text;

    public ValueTextItem(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + " " + text;
    }
}
