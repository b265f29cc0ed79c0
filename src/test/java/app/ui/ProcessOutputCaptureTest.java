/*
 * Tests capturing a process's standard output and error as lines, using the system's sh and true
 * commands.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProcessOutputCaptureTest {

    @Test
    void capturesBothStreamsLineByLine() throws Exception {
        // Stdout has a CRLF line and an LF line; stderr's only line has no line end.
        final var process = new ProcessBuilder("sh", "-c", "printf 'one\\r\\ntwo\\n'; printf 'error line' >&2").start();
        final var capture = new ProcessOutputCapture(process);
        capture.waitFor();
        assertEquals(List.of("one", "two"), capture.getOutputLines());
        assertEquals(List.of("error line"), capture.getErrorLines());
        // containsLine matches a substring of a captured line.
        assertTrue(capture.containsLine("or li"));
        assertFalse(capture.containsLine("three"));
    }

    @Test
    void readErrorEndsTheCapture() throws Exception {
        final var process = new ProcessBuilder("true").start();
        // Closing stdout before the capture starts makes its read fail; waitFor must still return
        // within 10 seconds.
        process.getInputStream().close();
        final var capture = new ProcessOutputCapture(process);
        assertTimeoutPreemptively(Duration.ofSeconds(10), capture::waitFor);
    }
}
