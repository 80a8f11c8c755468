// Stands in for the platform: a basedata field's editor; its F7 lists the records of the field's entity that match the filter its listeners set.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.control.Control;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Screen;
import kd.bos.stub.Store;

public class BasedataEdit extends Control {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void openF7(String entity) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        listeners.forEach(l -> l.beforeF7Select(new BeforeF7SelectEvent(this, parameter)));
        QFilter filter = parameter.getListFilterParameter().getFilter();
        Store.records(entity).stream().filter(r -> filter == null || filter.test(r))
                .forEach(r -> Screen.show("f7 " + key + " row " + r));
    }
}
