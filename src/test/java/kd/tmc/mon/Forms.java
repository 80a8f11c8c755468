package kd.tmc.mon;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import kd.bos.stub.Runner;

/** Opens a form on a data file through the platform stand-in, fires actions, and checks the lines it showed. */
abstract class Forms {
    static final String SAMPLE = "stubs/sample.json";

    static List<String> run(String form, String... actions) throws Exception {
        return runOn(SAMPLE, form, actions);
    }

    static List<String> runOn(String file, String form, String... actions) throws Exception {
        return Runner.run(Stream.concat(Stream.of(file, form), Stream.of(actions)).toArray(String[]::new));
    }

    /** The lines shown after the last firing of the action. */
    static List<String> after(List<String> lines, String action) {
        int i = lines.lastIndexOf("> " + action);
        assertTrue(i >= 0, "no action " + action);
        return lines.subList(i + 1, lines.size());
    }

    static void has(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(lines.contains(line), () -> "no line <" + line + "> in\n" + String.join("\n", lines));
        }
    }

    static void none(List<String> lines, String prefix) {
        assertTrue(lines.stream().noneMatch(l -> l.startsWith(prefix)), () -> "a line <" + prefix + "...> in\n" + String.join("\n", lines));
    }
}
