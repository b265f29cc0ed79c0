package app.ui;

import java.io.FilterInputStream;
import java.io.InputStream;

/** What a stream handler gets for a body of unknown length. */
public final class UnsizedDataStream extends FilterInputStream {

    public UnsizedDataStream(final InputStream in) {
        super(in);
    }

    /**
     * Closing this leaves the wrapped stream open; its owner closes it.
     */
    @Override
    public void close() { }
}
