// Stands in for the platform: a bill list; its rows are the records of its entity that match its filter.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Control;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Screen;
import kd.bos.stub.Store;

public class BillList extends Control {
    private String entityId;
    private QFilter filter;
    private boolean loaded;
    private final List<Object> selection = new ArrayList<>();

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
        Screen.show("list " + key + " filter " + filter);
        for (DynamicObject row : Store.records(entityId)) {
            if (filter == null || filter.test(row)) {
                Screen.show("list " + key + " row " + row);
            }
        }
    }

    public void select(List<Object> pks) {
        selection.clear();
        selection.addAll(pks);
        showSelection();
    }

    public void clearSelection() {
        select(new ArrayList<>());
    }

    public void restoreSelection(String pk) {
        selection.removeIf(o -> String.valueOf(o).equals(pk));
        showSelection();
    }

    private void showSelection() {
        Screen.show("list " + key + " selection = " + selection);
    }
}
