/*
 * Wraps an input stream and passes reads through unchanged, while getChecksum and getCount are
 * forwarded to the wrapped stream by casting it to Checksum, so that stream must implement
 * Checksum or those calls throw ClassCastException. close does nothing, so the wrapped stream
 * stays open. A null stream throws NullPointerException with a message that buildLabel assembles
 * at run time.
 */
package app.ui;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Arrays;

import lombok.NonNull;

@Deprecated
public final class ChecksumInputStream extends FilterInputStream implements Checksum {

    @Override
    public void close() { }

    @Override
    public long getChecksum() { return ((Checksum) in).getChecksum(); }

    @Override
    public long getCount() { return ((Checksum) in).getCount(); }

    public ChecksumInputStream(final @NonNull InputStream in) {
        super(in);
        if (in == null) {
            throw new NullPointerException(buildLabel());
        }
    }

    /**
     * Each word is XORed with mask and split least significant byte first, so byte j of word i
     * lands at index i*8+j; word 1, byte 2 goes to index 10, taken from bits 16 to 23.
     */
    private static byte[] toBytes(final long[] words, final long mask) {
        final var bs = new byte[Long.BYTES * words.length];
        for (int i = 0; i < words.length; ++i) {
            long temp = words[i] ^ mask;
            for (int j = 0; j < Long.BYTES; ++j) {
                bs[i * Long.BYTES + j] = (byte) (temp >> (j * Byte.SIZE) & 0xFF);
            }
        }
        return bs;
    }

    private static String buildLabel() {
        final byte[] bytes = toBytes(new long[]{
                -8695508296201640528L,
                -8624086430559936341L,
                -7828283811440531980L,
                -8481660092562199635L,
                -1855912727515493451L},
                -1855912727515493415L);
        // Five words give 40 bytes, of which only the first 33 are decoded, using the platform
        // default charset.
        return new String(Arrays.copyOf(bytes, 33), 0, 33);
    }
}
