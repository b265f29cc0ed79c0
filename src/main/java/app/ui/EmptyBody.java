package app.ui;

import java.io.InputStream;

/** The body of a response that has none. */
public final class EmptyBody extends InputStream {
    @Override
    public int read() {
        return -1;
    }
}
