// Does the platform's part: loads a data file, opens a form, fires the user's actions in order, and prints what the form shows.
// Usage: Runner <data.json> <formId> [set:field=value[@row]] [click:key] [item:key] [op:key=id,...] [node:id]
//        [rows:id,...] [remove[:value]] [f7:field] [close:returnData] ...
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;

public class Runner {
    public static void main(String[] args) throws Exception {
        run(args);
    }

    public static List<String> run(String... args) throws Exception {
        Screen.LINES.clear();
        Store.load(args[0]);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(args[1]);
        FormView.open(parameter, null);
        for (int i = 2; i < args.length; i++) {
            Screen.show("> " + args[i]);
            int colon = args[i].indexOf(':');
            FormView.active().act(colon < 0 ? args[i] : args[i].substring(0, colon), colon < 0 ? null : args[i].substring(colon + 1));
        }
        return new ArrayList<>(Screen.LINES);
    }
}
