// Stands in for the treasury base module: a tree node loaded from a record.
package kd.tmc.fbp.common.property;

public class TmcTreeNodeRefProp extends TmcTreeNodeProp {
}
