/*
 * Decodes a chunked body: nextChunk parses each hex size line, read hands out at most the current
 * chunk's remaining bytes, and the line end after each chunk is consumed once the chunk is used
 * up. The remaining count and the ended flag carry this state between calls.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Decodes a chunked body and ends after its trailer, without reading past it. */
public final class ChunkedInputStream extends InputStream {
    private final InputStream in;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private long remaining;
    private boolean ended;

    public ChunkedInputStream(final InputStream in) {
        this.in = in;
    }

    @Override
    public int read() throws IOException {
        final byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // A zero-length request returns 0 without touching the stream, even after the end.
        if (len == 0 || !nextChunk()) {
            return len == 0 ? 0 : -1;
        }
        // Capping at remaining keeps the read inside this chunk, so the next size line is never
        // taken as data.
        final int n = in.read(b, off, (int) Math.min(len, remaining));
        if (n < 0) {
            throw new IOException("Chunked body ends inside a chunk");
        }
        remaining -= n;
        if (remaining == 0) {
            // Consumes the CRLF that follows the chunk data.
            LineReader.readLine(in, false, buffer);
        }
        return n;
    }

    // False after the last chunk.
    private boolean nextChunk() throws IOException {
        if (ended || remaining > 0) {
            return !ended;
        }
        final String line = LineReader.readLine(in, false, buffer);
        try {
            // Extensions after ';' are cut off, so "4;x=1" gives 4; a sign accepted by parseLong
            // is caught by the negative check below.
            remaining = Long.parseLong(line.split(";", 2)[0].trim(), 16);
            if (remaining < 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad chunk size line: " + line);
        }
        if (remaining == 0) {
            while (!LineReader.readLine(in, false, buffer).isEmpty()) {
                // Trailer fields are dropped.
            }
            ended = true;
        }
        return !ended;
    }
}
