// Stands in for the platform: a tree node checked.
package kd.bos.form.control.events;

import java.util.EventObject;

public class TreeNodeCheckEvent extends EventObject {
    public TreeNodeCheckEvent(Object source) {
        super(source);
    }
}
