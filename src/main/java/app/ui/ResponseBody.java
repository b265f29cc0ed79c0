/*
 * Immutable byte content: the constructors copy the given range and getBytes returns a fresh copy,
 * so no caller can change the stored bytes.
 */
package app.ui;

import java.util.Arrays;

public final class ResponseBody {
    public static final ResponseBody EMPTY = new ResponseBody(new byte[0]);

    private final byte[] bytes;

    public ResponseBody(final byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public ResponseBody(final byte[] buffer, final int offset, final int length) {
        bytes = Arrays.copyOfRange(buffer, offset, offset + length);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
