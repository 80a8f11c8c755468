// Stands in for the treasury base module: a kind of tree node.
package kd.tmc.fbp.common.property;

public class TmcTreeNodeTypeProp {
    public static final TmcTreeNodeTypeProp ROOT = new TmcTreeNodeTypeProp("root", null, LeafMode.REQUEST);

    public enum LeafMode { LEAF, REQUEST }

    public TmcTreeNodeTypeProp(String name, TmcTreeNodeTypeProp parent, LeafMode leafMode) {
    }
}
