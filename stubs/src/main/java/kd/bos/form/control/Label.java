// Stands in for the platform: a label; its text and tips go to the screen.
package kd.bos.form.control;

import kd.bos.entity.Tips;
import kd.bos.stub.Screen;

public class Label extends Control {
    public void setText(String text) {
        Screen.show("label " + key + " = " + text);
    }

    public void addTips(Tips tips) {
        Screen.show("tips " + key + " = " + tips);
    }
}
