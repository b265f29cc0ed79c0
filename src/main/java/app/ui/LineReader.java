package app.ui;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class LineReader {
    /** Reads one line byte by byte, without its "\n" or "\r\n"; a last line without one only when the flag is set. */
    public static String readLine(final InputStream in, final boolean lastLineWithoutEnd, final ByteArrayOutputStream buffer) throws IOException {
        buffer.reset();
        for (int b; (b = in.read()) != '\n'; buffer.write(b)) {
            if (b < 0) {
                if (buffer.size() == 0 || !lastLineWithoutEnd) {
                    throw new EOFException("End of stream before a line end");
                }
                return buffer.toString(UTF_8);
            }
        }
        final String line = buffer.toString(UTF_8);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private LineReader() { }
}
