// Stands in for the platform: the value of a multi-basedata field; each row holds its record as fbasedataid.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
