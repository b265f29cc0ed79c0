/*
 * Reports a checksum and a count; the length defaults to the count.
 */
package app.ui;

public interface Checksum {
    long getChecksum();

    long getCount();

    default long getLength() { return getCount(); }
}
