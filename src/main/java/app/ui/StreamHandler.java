package app.ui;

import java.io.IOException;
import java.io.InputStream;

/** Reads a response body as it arrives, in place of buffering it. */
@FunctionalInterface
public interface StreamHandler {
    void handle(HttpConnection connection, InputStream body) throws IOException;
}
