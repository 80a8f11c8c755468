// Stands in for the platform: a tree node clicked.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeEvent extends EventObject {
    public TreeNodeEvent(Object source) {
        super(source);
    }
}
