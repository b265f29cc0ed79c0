/*
 * Drains a child process's standard output and standard error on two background threads that the
 * constructor starts, and stores each line read in a list for that stream and logs it. The two
 * reader threads share only the two concurrent lists, and callers may read or search these while
 * reading is still going on. Calling waitFor joins both threads, after which the lists hold every
 * line read. Log labels, thread names and exception messages come from small helpers that rebuild
 * text by XOR-unscrambling packed long constants.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.NonNull;
import lombok.val;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ProcessOutputCapture {

    private static final Logger logger = LogManager.getLogger(ProcessOutputCapture.class);

    /**
     * Reader for the process's standard output, started in the constructor and joined first by
     * waitFor.
     */
    private final Thread stdoutThread;

    private final Thread stderrThread;

    /**
     * Lines read from standard output, in arrival order; a CopyOnWriteArrayList lets the reader
     * thread append while other threads iterate, with each iterator seeing a snapshot.
     */
    private final List<String> outputLines;

    private final List<String> errorLines;

    public ProcessOutputCapture(@NonNull final Process process) {
        if (process == null) {
            throw new NullPointerException(nullProcessMessage());
        }
        this.outputLines = new CopyOnWriteArrayList<>();
        this.errorLines = new CopyOnWriteArrayList<>();

        // Both streams are read at the same time, so the child does not stall on a full pipe while
        // the other stream goes unread.
        val input = process.getInputStream();
        val error = process.getErrorStream();

        // Each thread starts at once, so output begins to collect as soon as the object exists;
        // the label passed in is used only when logging a read error.
        this.stdoutThread = new Thread(() -> readStream(input, stdoutLabel(), outputLines), stdoutThreadName());
        this.stdoutThread.start();

        this.stderrThread = new Thread(() -> readStream(error, stderrLabel(), errorLines), stderrThreadName());
        this.stderrThread.start();
    }

    private void readStream(@NonNull final InputStream stream, @NonNull final String name, @NonNull final List<@NonNull String> targetList) {
        if (stream == null) {
            throw new NullPointerException(nullStreamMessage());
        }
        if (name == null) {
            throw new NullPointerException(nullNameMessage());
        }
        if (targetList == null) {
            throw new NullPointerException(nullCollectionMessage());
        }
        // One buffer is reused for every line of this stream and handed to LineReader on each
        // call.
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Reading stops at end of stream, or at an I/O error, which is logged.
        while (true) {
            try {
                val line = LineReader.readLine(stream, true, buffer);
                // Each line is kept in the target list and also logged at info level, for standard
                // output and standard error alike.
                targetList.add(line);
                logger.info(line);
            } catch (final EOFException e) {
                break;
            } catch (final IOException e) {
                // The stream label goes in as a format parameter and the exception goes last, so
                // Log4j records its stack trace; the thread then ends and reads no later output on
                // that stream.
                logger.error(errorMessage(), name, e);
                break;
            }
        }
    }

    /**
     * Returns the live list itself, so its contents keep growing until waitFor has returned.
     */
    public List<String> getOutputLines() {
        return this.outputLines;
    }

    public List<String> getErrorLines() {
        return this.errorLines;
    }

    /**
     * Matches substrings, not whole lines, so "abc" is found in the line "xabcx"; standard output
     * is searched first, and a null argument throws before any search.
     */
    public boolean containsLine(@NonNull final String line) {
        if (line == null) {
            throw new NullPointerException(nullLineMessage());
        }
        return listContains(line, this.outputLines)
                || listContains(line, this.errorLines);

    }

    /**
     * Returns only after both streams reach end of stream or a read error, so the lists are complete afterwards.
     * An interrupt may come after stdout is joined but before stderr is.
     */
    public void waitFor() throws InterruptedException {
        this.stdoutThread.join();
        this.stderrThread.join();
    }

    /**
     * Linear scan that stops at the first line containing the pattern; an empty list gives false.
     */
    private static boolean listContains(@NonNull final String patern, @NonNull final List<@NonNull String> lines) {
        if (patern == null) {
            throw new NullPointerException(nullLineMessage());
        }
        if (lines == null) {
            throw new NullPointerException(nullListMessage());
        }
        for (final String line : lines) {
            if (line.contains(patern)) {
                return true;
            }
        }
        return false;
    }

    // XORs each block with the key and writes its bytes lowest first.
    private static byte[] unscramble(long[] blocks, long key) {
        // Eight output bytes per block, so two blocks yield sixteen bytes.
        byte[] res = new byte[blocks.length * 8];
        for (int i = 0; i < blocks.length; i++) {
            // Example: if a block XOR the key gives 0x0201, res gets 0x01 then 0x02, followed by
            // six zero bytes.
            long decoded = blocks[i] ^ key;
            for (int b = 0; b < 8; b++) {
                res[i * 8 + b] = (byte) ((decoded >> (b * 8)) & 0xFF);
            }
        }
        return res;
    }

/**
 * The length expression reduces to the smaller of size and the byte count: one block gives 8
 * bytes, trimmed here to the first 3; the bytes are decoded with the platform default charset.
 */
private static String stdoutLabel() {
    long[] blocks = new long[]{-831985466230731547L};
    long key = -831985466223625846L;
    int size = 3;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String stderrLabel() {
    long[] blocks = new long[]{-2306971329797942558L};
    long key = -2306971329803296633L;
    int size = 3;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

/**
 * Six blocks give 48 bytes, of which the first 41 form the message.
 */
private static String nullNameMessage() {
    long[] blocks = new long[]{1573725118497189187L,1582368456784772189L,1943300942597550658L,142623860794423069L,1796371004905830724L,8401627596949821788L};
    long key = 8401627596949821744L;
    int size = 41;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String nullStreamMessage() {
    long[] blocks = new long[]{5965594293377741392L,128151894650630425L,5606798455629329239L,130680475007434265L,2423829484638349655L};
    long key = 2423829486443224121L;
    int size = 36;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String errorMessage() {
    long[] blocks = new long[]{1461902589378480520L,1389845012404734113L,6947326676597656762L};
    long key = 6947326676246833358L;
    int size = 20;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String nullProcessMessage() {
    long[] blocks = new long[]{-8600063799948451261L,-3621335494460218534L,-2469325532200619945L,-4470552044474762145L,-6280990406341480384L};
    long key = -6281082302725418957L;
    int size = 38;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String nullCollectionMessage() {
    long[] blocks = new long[]{8836100907653794277L,3815445745079094764L,8844831764051919598L,3815455693380590051L,6544658065124819188L};
    long key = 6544658065126681729L;
    int size = 35;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String nullListMessage() {
    long[] blocks = new long[]{491785828799911724L,6187498949822092128L,1861809113591222574L,6181583873716755552L,8483107038781672238L};
    long key = 8483107040462306880L;
    int size = 36;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

/**
 * With no length argument the whole decoded array becomes the string, all 40 bytes of the five
 * blocks.
 */
private static String nullLineMessage() {
    long[] blocks = new long[]{6933951183364183942L,8949295163161248402L,2539267984628926366L,8801801175635351451L,7079465956040461269L};
    long key = 1032210149075329781L;
    return new String(unscramble(blocks, key));
}

/**
 * Two blocks give 16 bytes, cut to the first 13 for the thread's name.
 */
private static String stdoutThreadName() {
    long[] blocks = new long[]{1190743397471560620L,7108416103066318522L};
    long key = 7108416043550988255L;
    int size = 13;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}

private static String stderrThreadName() {
    long[] blocks = new long[]{-5444168961754823904L,-4156225230233823690L};
    long key = -4156225017052268717L;
    int size = 13;
    return new String(unscramble(blocks, key), 0, blocks.length * 8 == size ? size : Math.min(size, blocks.length * 8));
}
}
