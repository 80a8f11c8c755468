// Stands in for the platform: a filter grid over an entity's fields.
package kd.bos.form.control;

import kd.bos.stub.Screen;

public class FilterGrid extends Control {
    public void setEntityNumber(String entityNumber) {
        Screen.show("filtergrid " + key + " entity = " + entityNumber);
    }
}
