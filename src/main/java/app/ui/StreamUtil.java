/*
 * Stream helpers for exact-length reads and full copies.
 */
package app.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
    public static void readFully(final InputStream in, final byte[] bytes) throws IOException {
        // readNBytes blocks until the array is full or the stream ends, so a short count means the
        // stream ended, as in "after 3 of 10 bytes".
        final int n = in.readNBytes(bytes, 0, bytes.length);
        if (n < bytes.length) {
            throw new EOFException("Stream ended after " + n + " of " + bytes.length + " bytes");
        }
    }

    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        in.transferTo(out);
    }

    private StreamUtil() { }
}
