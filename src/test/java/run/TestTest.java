/*
 * Runs run.Test as its own JVM in an empty temporary folder that holds iter.txt and, in one case,
 * match.txt, then checks the exit code and the text on both output streams. Each test gets a fresh
 * folder from the TemporaryFolder rule and goes through runIn.
 */
package run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs run.Test in the folder and returns its standard output and error. */
    private String[] runIn(File dir) throws Exception {
        Process process = new ProcessBuilder(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "run.Test").directory(dir).start();
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String err = new String(process.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        // Any non-zero exit status fails the test, so even the case where a file is missing must
        // end with status 0.
        assertEquals(0, process.waitFor());
        return new String[] { out, err };
    }

    @Test
    public void printsTheLinesOfTheFirstFileFoundInTheSecond() throws Exception {
        File dir = folder.getRoot();
        Files.write(new File(dir, "iter.txt").toPath(), Arrays.asList("gamma", " alpha ", "beta", "delta"));
        Files.write(new File(dir, "match.txt").toPath(), Arrays.asList("alpha", "delta  ", "gamma", "zeta"));

        String[] result = runIn(dir);
        // Lines match once trimmed, but iter.txt's lines print as written and in its order: '
        // alpha ' matches alpha and delta matches 'delta  ', while beta and zeta have no partner.
        assertEquals(String.join(System.lineSeparator(), "gamma", " alpha ", "delta", ""), result[0]);
        assertEquals("", result[1]);
    }

    @Test
    public void namesAFileThatCannotBeReadOnOneLine() throws Exception {
        File dir = folder.getRoot();
        Files.write(new File(dir, "iter.txt").toPath(), Arrays.asList("alpha"));

        String[] result = runIn(dir);
        assertEquals("", result[0]);
        String[] lines = result[1].trim().split("\\R");
        assertEquals(1, lines.length);
        assertTrue(lines[0], lines[0].contains("match.txt"));
        // The message must hold no stack-trace frames.
        assertFalse(result[1].contains("\tat "));
    }
}
