/*
 * Callback given the connection and its response body stream to consume.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;

@FunctionalInterface
public interface StreamHandler {
    void handle(HttpConnection connection, InputStream body) throws IOException;
}
