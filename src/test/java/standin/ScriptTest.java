/*
 * Runs every script under src/test/resources/scripts as its own test: each command goes to a new
 * runner, and the "= " lines after it are the effect lines it must print, all and in order. An
 * expected line ending in "..." stands for any line that begins with the text before it, for the
 * texts that the code hides from a reader and those that hold today's date.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class ScriptTest {

    private static final Path SCRIPTS = Path.of("src/test/resources/scripts");

    @TestFactory
    Stream<DynamicTest> scripts() throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(SCRIPTS)) {
            files = walk.filter(path -> path.toString().endsWith(".txt")).sorted().toList();
        }
        return files.stream().map(file -> DynamicTest.dynamicTest(SCRIPTS.relativize(file).toString(), () -> run(file)));
    }

    private static void run(Path file) throws IOException {
        Runner runner = new Runner();
        List<String> lines = Files.readAllLines(file);
        for (int i = 0; i < lines.size(); i++) {
            String command = lines.get(i);
            if (command.isBlank() || command.startsWith("#")) {
                continue;
            }
            List<String> expected = new ArrayList<>();
            while (i + 1 < lines.size() && lines.get(i + 1).startsWith("= ")) {
                expected.add(lines.get(++i).substring(2));
            }
            List<String> actual = runner.execute(command);
            for (int j = 0; j < Math.min(expected.size(), actual.size()); j++) {
                String line = expected.get(j);
                if (line.endsWith("...") && actual.get(j).startsWith(line.substring(0, line.length() - 3))) {
                    actual.set(j, line);
                }
            }
            assertEquals(expected, actual, file.getFileName() + ": " + command);
        }
    }
}
