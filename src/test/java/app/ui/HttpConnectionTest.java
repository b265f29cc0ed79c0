/*
 * Exercises the HTTP client against a one-shot loopback server that accepts a single connection on
 * a pool thread, records the request as text and answers with a fixed response. The tests check
 * what the client writes and how it decodes each framing, JSON content, status rules, size limits
 * and timeouts.
 */
package app.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

class HttpConnectionTest {
    private static final String JSON = "Content-Type: application/json\r\n";
    private static final String CHUNKED = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n";

    /** Answers one request with the response, or never when it is null, and keeps the request. */
    private static final class Server {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        /**
         * The path already carries x=1, so added parameters must join with '&'.
         */
        final HttpConnection connection = HttpConnection.fromUrl("http://localhost:" + socket.getLocalPort() + "/p?x=1");
        final CompletableFuture<String> request;

        Server(final String response) throws IOException {
            request = CompletableFuture.supplyAsync(() -> {
                // Closing both sockets after one exchange means each Server serves one request;
                // closing the client also ends a response sent without a length.
                try (socket; var client = socket.accept()) {
                    final var in = new BufferedInputStream(client.getInputStream());
                    final var text = new StringBuilder();
                    int length = 0;
                    // LineReader drops the CRLF, so header lines are stored with plain newline
                    // ends.
                    for (String line; !(line = LineReader.readLine(in, false, new ByteArrayOutputStream())).isEmpty(); text.append(line).append('\n')) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // 15 is the length of "content-length:", so what follows is the
                            // number.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    // The blank line becomes a double newline, letting tests split head from body;
                    // ISO-8859-1 maps each byte to one char, so a gzip body round-trips.
                    text.append('\n').append(new String(in.readNBytes(length), ISO_8859_1));
                    if (response == null) {
                        // With no response, the server waits for one more byte, so the client
                        // hangs until it gives up or closes.
                        in.read();
                    } else {
                        client.getOutputStream().write(response.getBytes(ISO_8859_1));
                    }
                    return text.toString();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }

        String request() throws Exception {
            // A bounded wait: a stuck exchange fails after 5 seconds, and server-side errors are
            // rethrown here.
            return request.get(5, TimeUnit.SECONDS);
        }
    }

    /**
     * Content-Length counts chars, which equals bytes because the server writes ISO-8859-1: ok("",
     * "hello") sends length 5.
     */
    private static String ok(final String headers, final String body) {
        return "HTTP/1.1 200 OK\r\n" + headers + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    private static String fetch(final String response) throws Exception {
        return new Server(response).connection.bodyAsText();
    }

    @Test
    void getSendsTargetHostAndHeadersAndReadsText() throws Exception {
        final var server = new Server(ok("", "hello"));
        // The second setParam replaces "old", and "a b" is sent as "a+b".
        assertEquals("hello", server.connection.setParam("q", "old").setParam("q", "a b").addHeader("X-Test", "v").bodyAsText());
        final String request = server.request();
        assertTrue(request.startsWith("GET /p?x=1&q=a+b HTTP/1.1\n"), request);
        // Matches any header whose value is localhost with the port, plus the custom header.
        assertTrue(request.contains(": localhost:" + server.socket.getLocalPort() + "\n") && request.contains("X-Test: v\n"), request);
    }

    @Test
    void postsFormFields() throws Exception {
        final var server = new Server(ok("", ""));
        server.connection.setMethod(HttpMethod.POST).addFormFields("a", "1", "b", null, "c", "x&y é").expectOk();
        // A null value sends the bare name "b"; the other values are form-encoded.
        assertEquals("a=1&b&c=x%26y+%C3%A9", server.request().split("\n\n", 2)[1]);
    }

    @Test
    void acceptGzipSendsACompressedBody() throws Exception {
        final var server = new Server(ok("", ""));
        server.connection.setMethod(HttpMethod.PUT).setTextBody("payload").acceptGzip().expectOk();
        // The body chars are turned back into the exact bytes and gunzipped.
        final var unzipped = new GZIPInputStream(new ByteArrayInputStream(server.request().split("\n\n", 2)[1].getBytes(ISO_8859_1)));
        assertEquals("payload", new String(unzipped.readAllBytes(), UTF_8));
    }

    @Test
    void parsesJsonBodies() throws Exception {
        final var server = new Server(ok(JSON, "{\"a\": [1, 2]}"));
        assertEquals(2, server.connection.setTextBody("ping").getDocument().getJSONArray("a").length());
        assertEquals("ping", server.request().split("\n\n", 2)[1]);
        final var array = new Server(ok(JSON, "[1, 2]")).connection;
        // An array body fails as a Document but reads as an Element.
        assertThrows(IOException.class, array::getDocument);
        assertEquals(2, array.getElement().length());
        assertThrows(IOException.class, new Server(ok(JSON, "{\"a\": ")).connection::getParsedBody);
        // Valid JSON still fails when the content type is not JSON.
        assertThrows(IOException.class, new Server(ok("Content-Type: text/plain\r\n", "{}")).connection::getParsedBody);
    }

    @Test
    void checksStatusCodes() throws Exception {
        assertThrows(HttpStatusException.class, new Server("HTTP/1.1 202 Accepted\r\n\r\n").connection::validateStatus);
        final var redirected = new Server("HTTP/1.1 302 Found\r\n\r\n").connection.expectRedirects();
        // Once the response is in, changing the request is refused.
        assertThrows(IllegalStateException.class, () -> redirected.setParam("late", "1"));
        final var unsent = new Server(null);
        // An empty set of accepted statuses is rejected, and the server's future is still pending
        // afterwards.
        assertThrows(IllegalArgumentException.class, () -> unsent.connection.expectStatuses(Set.of()));
        assertFalse(unsent.request.isDone());
        unsent.socket.close();
    }

    @Test
    void readsEveryBodyFraming() throws Exception {
        // The size extension ";x=1" is ignored and the trailer field "T: 1" is dropped.
        assertEquals("Wikipedia", fetch(CHUNKED + "4;x=1\r\nWiki\r\n5\r\npedia\r\n0\r\nT: 1\r\n\r\n"));
        // With no length and no chunking, the body runs until the server closes.
        assertEquals("to the end", fetch("HTTP/1.0 200 OK\r\n\r\nto the end"));
        final byte[] zipped = UrlEncoder.compress(new ResponseBody("zipped".getBytes(UTF_8))).getBytes();
        assertEquals("zipped", fetch(ok("Content-Encoding: gzip\r\n", new String(zipped, ISO_8859_1))));
        // HEAD yields an empty body even though a length of 5 is sent.
        assertEquals("", new Server(ok("", "hello")).connection.setMethod(HttpMethod.HEAD).bodyAsText());
        assertThrows(EOFException.class, () -> fetch("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc"));
        assertThrows(EOFException.class, () -> fetch("HTTP/1.1 200 OK\r\nContent-Le"));
        assertThrows(IOException.class, () -> fetch("garbage\r\n\r\n"));
        assertThrows(IOException.class, () -> fetch(CHUNKED + "zz\r\n"));
    }

    @Test
    void handsTheBodyToAStreamHandler() throws Exception {
        final List<InputStream> bodies = new ArrayList<>();
        new Server(ok("", "hello")).connection.execute((connection, body) -> bodies.add(body));
        new Server(CHUNKED + "2\r\nhi\r\n0\r\n\r\n").connection.execute((connection, body) -> bodies.add(body));
        assertEquals(5, assertInstanceOf(ChecksumInputStream.class, bodies.get(0)).getLength());
        // A sized body arrives in its checksum wrapper, a chunked one as an UnsizedDataStream.
        assertInstanceOf(UnsizedDataStream.class, bodies.get(1));
    }

    @Test
    void anEncryptedConnectorAddsASecondHeaderValue() {
        final var connection = HttpConnection.fromUrl("http://localhost/");
        final var headers = connection.getUrlBuilder().getHeaders().getEntries();
        connection.setConnectionFactory(new Connector() {
            @Override public Connection connect(final InetSocketAddress a, final boolean s, final int t, final int m) { return null; }
            @Override public void release(final Connection con) { }
            @Override public void close() { }
            @Override public boolean isEncrypted() { return true; }
        });
        // Exactly one header name, compared in lowercase, occurs twice once the encrypted
        // connector is set.
        assertEquals(headers.size() - 1, headers.stream().map(header -> header.getKey().toLowerCase()).distinct().count());
    }

    @Test
    void maxBodySizeAndTimeoutFail() throws Exception {
        // A 5000-byte body over a 1000-byte limit must fail with the limit in the message.
        final var e = assertThrows(IOException.class, new Server(ok("", "x".repeat(5000))).connection.setMaxBodySize(1000)::bodyAsBytes);
        assertTrue(e.getMessage().contains("1000"), e.getMessage());
        // The server never answers, so a 300 ms timeout must end getResponse.
        assertThrows(SocketTimeoutException.class, new Server(null).connection.setTimeout(300)::getResponse);
    }
}
