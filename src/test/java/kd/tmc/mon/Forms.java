package kd.tmc.mon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import kd.bos.stub.Runner;

/** Opens a form on a data file through the platform stand-in, fires actions, and checks the lines it showed. */
abstract class Forms {
    static List<String> run(String form, String... actions) throws Exception {
        return runOn("stubs/sample.json", form, actions);
    }

    static List<String> runOn(String file, String form, String... actions) throws Exception {
        // The runner takes the data file, then the form, then the actions in firing order.
        return Runner.run(Stream.concat(Stream.of(file, form), Stream.of(actions)).toArray(String[]::new));
    }

    /** The lines that the last firing of the action showed, up to the next action. */
    static List<String> by(List<String> lines, String action) {
        // An action never fired gives -1 + 1 = 0, which the assert below catches.
        int from = lines.lastIndexOf("> " + action) + 1;
        assertTrue(from > 0, "no action " + action);
        int to = from;
        // Lines starting with "> " mark actions, so the slice ends at the next action or at the
        // end.
        while (to < lines.size() && !lines.get(to).startsWith("> ")) {
            to++;
        }
        return lines.subList(from, to);
    }

    static void has(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), () -> "no line <" + line + "> in\n" + String.join("\n", lines));
        }
    }

    static void none(List<String> lines, String prefix) {
        assertTrue(lines.stream().noneMatch(l -> l.startsWith(prefix)), () -> "a line <" + prefix + "...> in\n" + String.join("\n", lines));
    }

    /** The lines that start with the prefix, in order. */
    static List<String> all(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).toList();
    }

    /** The ids of the records shown on the lines that start with the prefix. */
    static List<String> ids(List<String> lines, String prefix) {
        // Keeps the digits after the first "{id=" on each line. A line without one is returned
        // whole.
        return all(lines, prefix).stream().map(l -> l.replaceAll(".*?\\{id=(\\d+).*", "$1")).toList();
    }
}
