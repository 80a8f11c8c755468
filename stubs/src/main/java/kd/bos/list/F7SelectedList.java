// Stands in for the platform: the items picked in an F7; removing items tells the remove listeners.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueTextItem;
import kd.bos.form.control.Control;
import kd.bos.list.events.F7SelectedListRemoveEvent;
import kd.bos.list.events.F7SelectedListRemoveListener;
import kd.bos.stub.Screen;

public class F7SelectedList extends Control {
    private final List<ValueTextItem> items = new ArrayList<>();
    private final List<F7SelectedListRemoveListener> removeListeners = new ArrayList<>();
    private final List<F7SelectedListRemoveListener> removeAllListeners = new ArrayList<>();

    public void addF7SelectedListRemoveListener(F7SelectedListRemoveListener listener) {
        removeListeners.add(listener);
    }

    public void addF7SelectedListRemoveAllListener(F7SelectedListRemoveListener listener) {
        removeAllListeners.add(listener);
    }

    public void addItems(List<ValueTextItem> added) {
        items.addAll(added);
        show();
    }

    public void removeAllItems() {
        items.clear();
        show();
    }

    private void show() {
        Screen.show("selected " + key + " = " + items);
    }

    /** The user removes one item, or all of them when value is null. */
    public void remove(String value) {
        if (value == null) {
            removeAllItems();
        } else {
            items.removeIf(i -> i.getValue().equals(value));
            show();
        }
        (value == null ? removeAllListeners : removeListeners)
                .forEach(l -> l.RemoveClick(new F7SelectedListRemoveEvent(this, value)));
    }
}
