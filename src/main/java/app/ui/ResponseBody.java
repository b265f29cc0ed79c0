package app.ui;

/** Immutable bytes of a request or response body. */
public final class ResponseBody {
    public static final ResponseBody EMPTY = new ResponseBody(new byte[0]);

    private final byte[] bytes;

    public ResponseBody(final byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    /** Copies length bytes from offset. */
    public ResponseBody(final byte[] buffer, final int offset, final int length) {
        bytes = new byte[length];
        System.arraycopy(buffer, offset, bytes, 0, length);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
