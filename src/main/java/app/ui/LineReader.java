package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class LineReader {
    /**
     * Reads one line, byte by byte so that nothing past it is consumed, and decodes it as UTF-8
     * without its '\n' or "\r\n". At end of stream a partial line is returned only when
     * lastLineWithoutEnd is true; otherwise, or with no byte read, EOFException is thrown.
     */
    public static String readLine(final InputStream in, final boolean lastLineWithoutEnd, final ByteArrayOutputStream buffer) throws IOException {
        buffer.reset();
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                if (buffer.size() == 0 || !lastLineWithoutEnd) {
                    throw new EOFException("End of stream before a line end");
                }
                return buffer.toString(StandardCharsets.UTF_8);
            }
            buffer.write(b);
        }
        final String line = buffer.toString(StandardCharsets.UTF_8);
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private LineReader() { }
}
