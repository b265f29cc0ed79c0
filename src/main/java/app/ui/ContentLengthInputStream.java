/*
 * Hands out exactly the declared number of body bytes from the wrapped stream and keeps a CRC32 of
 * the bytes handed out, so it can serve as a Checksum.
 */
package app.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public final class ContentLengthInputStream extends InputStream implements Checksum {
    private final InputStream in;
    private final long length;
    private final CRC32 crc = new CRC32();
    private long remaining;

    public ContentLengthInputStream(final InputStream in, final long length) {
        this.in = in;
        this.length = length;
        this.remaining = length;
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        // Never asks for more than is left, so bytes after the body stay in the wrapped stream.
        final int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n < 0) {
            // With length 10 and only "abc" sent, this reports 7 missing bytes.
            throw new EOFException(remaining + " bytes of the body are missing");
        }
        remaining -= n;
        crc.update(b, off, n);
        return n;
    }

    @Override
    public long getChecksum() {
        return crc.getValue();
    }

    @Override
    public long getCount() {
        return length;
    }
}
