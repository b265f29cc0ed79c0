package app.ui;

/** A body stream that knows its body's size. */
public interface Checksum {
    /** The CRC32 of the bytes read so far. */
    long getChecksum();

    /** The body's length in bytes. */
    long getCount();

    default long getLength() { return getCount(); }
}
