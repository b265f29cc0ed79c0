/*
 * Writes an HTTP/1.1 request from a ServiceHolder and reads a response's status line and headers,
 * leaving the stream at the first body byte for the caller to read.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class HttpTransport {

    public static void send(final ServiceHolder request, final OutputStream out) throws IOException {
        final var builder = request.urlBuilder();
        final byte[] body = request.body().getBytes();
        final var head = new StringBuilder();
        head.append(builder.getMethod()).append(' ').append(builder.build()).append(" HTTP/1.1\r\n");
        for (final var header : builder.getHeaders().getEntries()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        // An empty body sends no Content-Length header at all.
        if (body.length > 0) {
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        head.append("\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(body);
        // Flushing pushes the request out of any buffering stream before the response is awaited.
        out.flush();
    }

    public static HttpResponse readResponse(final InputStream in) throws IOException {
        final var buffer = new ByteArrayOutputStream();
        final String statusLine = LineReader.readLine(in, false, buffer);
        // At most three parts, so the reason phrase may hold spaces or be missing: "HTTP/1.1 302
        // Found" gives 302.
        final String[] parts = statusLine.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/") || !parts[1].matches("\\d{3}")) {
            throw new IOException("Malformed status line: " + statusLine);
        }
        final var headers = new Headers();
        for (String line; !(line = LineReader.readLine(in, false, buffer)).isEmpty(); ) {
            // Splitting at the first colon keeps colons inside values, as in a host with a port.
            final String[] header = line.split(":", 2);
            if (header.length < 2) {
                throw new IOException("Malformed header line: " + line);
            }
            headers.add(header[0].trim(), header[1].trim());
        }
        return new HttpResponse(Integer.parseInt(parts[1]), headers);
    }

    private HttpTransport() { }
}
