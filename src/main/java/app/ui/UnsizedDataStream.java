package app.ui;

import java.io.FilterInputStream;
import java.io.InputStream;

public final class UnsizedDataStream extends FilterInputStream {

    public UnsizedDataStream(final InputStream in) {
        super(in);
    }

    /** Leaves the wrapped stream open for its owner. */
    @Override
    public void close() { }
}
