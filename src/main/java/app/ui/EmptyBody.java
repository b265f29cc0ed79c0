/*
 * Input stream with no bytes: every read reports end of stream.
 */
package app.ui;

import java.io.InputStream;

public final class EmptyBody extends InputStream {
    @Override
    public int read() {
        return -1;
    }
}
