// Stands in for the platform: a tree; it tells its listeners of node clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;

public class TreeView extends Control {
    private final List<TreeNodeClickListener> nodeClickListeners = new ArrayList<>();

    /**
     * The listener is ignored here; the platform tree notifies check listeners.
     */
    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) {
    }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) {
        nodeClickListeners.add(listener);
    }

    public void clickNode(String nodeId) {
        nodeClickListeners.forEach(l -> l.treeNodeClick(new TreeNodeEvent(this)));
    }
}
