// Stands in for the platform's client: what the forms show, one line each, printed and kept.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

public class Screen {
    public static final List<String> LINES = new ArrayList<>();

    public static void show(String line) {
        LINES.add(line);
        System.out.println(line);
    }
}
