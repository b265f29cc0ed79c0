package app.ui;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/** An open connection: its two streams and what closes them. */
public final class Connection {
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final Closeable closeable;

    public Connection(final InputStream inputStream, final OutputStream outputStream, final Closeable closeable) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.closeable = closeable;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public Closeable getCloseable() {
        return closeable;
    }
}
