package app.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
    /** Fills the whole array, or throws EOFException when the stream ends first. */
    public static void readFully(final InputStream in, final byte[] bytes) throws IOException {
        int offset = 0;
        while (offset < bytes.length) {
            final int n = in.read(bytes, offset, bytes.length - offset);
            if (n == -1) {
                throw new EOFException("Stream ended after " + offset + " of " + bytes.length + " bytes");
            }
            offset += n;
        }
    }

    public static void copy(final InputStream in, final OutputStream out) throws IOException {
        in.transferTo(out);
    }

    private StreamUtil() { }
}
