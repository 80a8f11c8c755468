// Stands in for the treasury base module: a tree node, its kind and the record it stands for.
package kd.tmc.fbp.common.property;

public class TmcTreeNodeProp {
    private String nodeName;
    private TmcTreeNodeTypeProp nodeType;
    private Object refEntityPkValue;

    public String getNodeName() {
        return nodeName;
    }

    public TmcTreeNodeTypeProp getNodeType() {
        return nodeType;
    }

    public Object getRefEntityPkValue() {
        return refEntityPkValue;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeType(TmcTreeNodeTypeProp nodeType) {
        this.nodeType = nodeType;
    }

    public void setRefEntityPkValue(Object refEntityPkValue) {
        this.refEntityPkValue = refEntityPkValue;
    }
}
