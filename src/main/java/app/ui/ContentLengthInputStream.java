package app.ui;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/** Gives exactly length bytes of the wrapped stream, then end of stream. */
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
        if (remaining <= 0) {
            return -1;
        }
        final int b = in.read();
        if (b == -1) {
            throw new EOFException(remaining + " bytes of the body are missing");
        }
        remaining--;
        crc.update(b);
        return b;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (remaining <= 0) {
            return -1;
        }
        final int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n == -1) {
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
