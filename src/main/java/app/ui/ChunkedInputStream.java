package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes a chunked body and ends after its trailer, without reading past it. */
public final class ChunkedInputStream extends InputStream {
    private final InputStream in;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private long remaining;
    private boolean started;
    private boolean ended;

    public ChunkedInputStream(final InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        if (!nextChunk()) {
            return -1;
        }
        final int b = in.read();
        if (b == -1) {
            throw new IOException("Chunked body ends inside a chunk");
        }
        remaining--;
        return b;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (!nextChunk()) {
            return -1;
        }
        final int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n == -1) {
            throw new IOException("Chunked body ends inside a chunk");
        }
        remaining -= n;
        return n;
    }

    // Moves to the next chunk once the current one is used up; false after the last chunk.
    private boolean nextChunk() throws IOException {
        if (ended || remaining > 0) {
            return !ended;
        }
        if (started) {
            LineReader.readLine(in, false, buffer);
        }
        started = true;
        final String line = LineReader.readLine(in, false, buffer);
        final int extension = line.indexOf(';');
        try {
            remaining = Long.parseLong((extension < 0 ? line : line.substring(0, extension)).trim(), 16);
        } catch (NumberFormatException e) {
            throw new IOException("Bad chunk size line: " + line);
        }
        if (remaining < 0) {
            throw new IOException("Bad chunk size line: " + line);
        }
        if (remaining == 0) {
            while (!LineReader.readLine(in, false, buffer).isEmpty()) {
                // Trailer fields are read and dropped.
            }
            ended = true;
        }
        return !ended;
    }
}
