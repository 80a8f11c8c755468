// Stands in for the platform: the base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;

public class AbstractListPlugin extends AbstractFormPlugin {
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void listRowClick(ListRowClickEvent event) {
    }
}
