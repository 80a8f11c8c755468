// Stands in for the platform: listens to removals from an F7 selected list.
package kd.bos.list.events;

public interface F7SelectedListRemoveListener {
    void RemoveClick(F7SelectedListRemoveEvent event);
}
