package app.ui;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class HttpConnectionTest {
    private static final String OK = "HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n";

    /** Answers one request on loopback with a fixed response, or never when it is null. */
    private static final class Server implements AutoCloseable {
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final CompletableFuture<String> head = new CompletableFuture<>();
        final CompletableFuture<byte[]> body = new CompletableFuture<>();

        Server(final String response) throws IOException {
            this(response == null ? null : response.getBytes(ISO_8859_1));
        }

        Server(final byte[] response) throws IOException {
            final var thread = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    final var in = new BufferedInputStream(client.getInputStream());
                    final var text = new StringBuilder();
                    int length = 0;
                    for (String line; !(line = LineReader.readLine(in, false, new ByteArrayOutputStream())).isEmpty(); ) {
                        text.append(line).append('\n');
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    head.complete(text.toString());
                    body.complete(in.readNBytes(length));
                    if (response == null) {
                        in.read();
                    } else {
                        client.getOutputStream().write(response);
                    }
                } catch (IOException e) {
                    head.completeExceptionally(e);
                }
            });
            thread.setDaemon(true);
            thread.start();
        }

        String url(final String path) {
            return "http://localhost:" + socket.getLocalPort() + path;
        }

        String head() throws Exception {
            return head.get(5, SECONDS);
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }

    private static String fetch(final HttpMethod method, final byte[] response) throws Exception {
        try (var server = new Server(response)) {
            return HttpConnection.fromUrl(server.url("/")).setMethod(method).bodyAsText();
        }
    }

    private static String fetch(final String response) throws Exception {
        return fetch(HttpMethod.GET, response.getBytes(ISO_8859_1));
    }

    private static byte[] gzip(final String head, final String body) throws IOException {
        final var out = new ByteArrayOutputStream();
        final var zipped = new ByteArrayOutputStream();
        try (var gzip = new GZIPOutputStream(zipped)) {
            gzip.write(body.getBytes(UTF_8));
        }
        out.write((head + "Content-Length: " + zipped.size() + "\r\n\r\n").getBytes(ISO_8859_1));
        out.write(zipped.toByteArray());
        return out.toByteArray();
    }

    private static String json(final String body) {
        return "HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length() + "\r\n\r\n" + body;
    }

    @Test
    void getSendsTargetHostAndHeadersAndReadsText() throws Exception {
        try (var server = new Server("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello")) {
            final var connection = HttpConnection.fromUrl(server.url("/p?x=1"))
                    .setParam("q", "old").setParam("q", "a b").setLongParam("n", -42).addHeader("X-Test", "v");
            assertEquals("hello", connection.bodyAsText());
            final String head = server.head();
            assertTrue(head.startsWith("GET /p?x=1&q=a+b&n=-42 HTTP/1.1\n"), head);
            assertTrue(head.contains(": localhost:" + server.socket.getLocalPort() + "\n"), head);
            assertTrue(head.contains("X-Test: v\n"), head);
        }
    }

    @Test
    void postsFormFields() throws Exception {
        try (var server = new Server(OK)) {
            HttpConnection.fromUrl(server.url("/form")).setMethod(HttpMethod.POST)
                    .addFormFields("a", "1", "b", null, "c", "x&y é").expectOk();
            assertTrue(server.head().startsWith("POST /form HTTP/1.1\n"));
            assertEquals("a=1&b&c=x%26y+%C3%A9", new String(server.body.get(), UTF_8));
        }
    }

    @Test
    void parsesJsonBodies() throws Exception {
        try (var server = new Server(json("{\"a\": [1, 2]}"))) {
            final var connection = HttpConnection.fromUrl(server.url("/")).setMethod(HttpMethod.POST).setTextBody("ping");
            assertEquals(2, connection.getDocument().getJSONArray("a").length());
            assertEquals("ping", new String(server.body.get(), UTF_8));
        }
        try (var server = new Server(json("[1, 2]"))) {
            final var connection = HttpConnection.fromUrl(server.url("/"));
            assertThrows(IOException.class, connection::getDocument);
            assertEquals(2, connection.getElement().length());
        }
        try (var server = new Server(json("{\"a\": "))) {
            assertThrows(IOException.class, () -> HttpConnection.fromUrl(server.url("/")).getParsedBody());
        }
        try (var server = new Server("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 2\r\n\r\n{}")) {
            assertThrows(IOException.class, () -> HttpConnection.fromUrl(server.url("/")).getParsedBody());
        }
    }

    @Test
    void checksStatusCodes() throws Exception {
        try (var server = new Server("HTTP/1.1 202 Accepted\r\nContent-Length: 0\r\n\r\n")) {
            final var e = assertThrows(HttpStatusException.class, () -> HttpConnection.fromUrl(server.url("/s")).validateStatus());
            assertTrue(e.getMessage().contains("202"), e.getMessage());
        }
        try (var server = new Server("HTTP/1.1 302 Found\r\nLocation: /x\r\nContent-Length: 0\r\n\r\n")) {
            final var connection = HttpConnection.fromUrl(server.url("/")).expectRedirects();
            assertThrows(IllegalStateException.class, () -> connection.setParam("late", "1"));
        }
        try (var server = new Server(OK)) {
            assertThrows(IllegalArgumentException.class, () -> HttpConnection.fromUrl(server.url("/")).expectStatuses(Set.of()));
            assertFalse(server.head.isDone());
        }
    }

    @Test
    void readsEveryBodyFraming() throws Exception {
        assertEquals("Wikipedia", fetch("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4;x=1\r\nWiki\r\n5\r\npedia\r\n0\r\nT: 1\r\n\r\n"));
        assertEquals("to the end", fetch("HTTP/1.0 200 OK\r\n\r\nto the end"));
        assertEquals("zipped", fetch(HttpMethod.GET, gzip("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\n", "zipped")));
        assertEquals("", fetch(HttpMethod.HEAD, "HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\n".getBytes(ISO_8859_1)));
        assertThrows(EOFException.class, () -> fetch("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\nabc"));
        assertThrows(EOFException.class, () -> fetch("HTTP/1.1 200 OK\r\nContent-Le"));
        assertThrows(IOException.class, () -> fetch("garbage\r\n\r\n"));
    }

    @Test
    void handsTheBodyToAStreamHandler() throws Exception {
        final List<InputStream> bodies = new ArrayList<>();
        final StreamHandler handler = (connection, body) -> {
            bodies.add(body);
            assertEquals('h', body.read());
        };
        try (var server = new Server("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello")) {
            HttpConnection.fromUrl(server.url("/")).execute(handler);
        }
        try (var server = new Server("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2\r\nhi\r\n0\r\n\r\n")) {
            HttpConnection.fromUrl(server.url("/")).execute(handler);
        }
        final var sized = assertInstanceOf(ChecksumInputStream.class, bodies.get(0));
        assertEquals(5, sized.getLength());
        final var crc = new CRC32();
        crc.update("hello".getBytes(UTF_8));
        assertEquals(crc.getValue(), sized.getChecksum());
        assertInstanceOf(UnsizedDataStream.class, bodies.get(1));
    }

    @Test
    void acceptGzipSendsACompressedBody() throws Exception {
        try (var server = new Server(OK)) {
            HttpConnection.fromUrl(server.url("/")).setMethod(HttpMethod.PUT).setTextBody("payload").acceptGzip().expectOk();
            final var unzipped = new GZIPInputStream(new ByteArrayInputStream(server.body.get())).readAllBytes();
            assertEquals("payload", new String(unzipped, UTF_8));
        }
    }

    @Test
    void anEncryptedConnectorAddsASecondHeaderValue() throws Exception {
        final var connector = new Connector() {
            final DefaultConnector plain = new DefaultConnector();

            @Override
            public Connection connect(final InetSocketAddress address, final boolean secure, final int timeout, final int max) throws IOException {
                return plain.connect(address, false, timeout, max);
            }

            @Override public void release(final Connection con) { plain.release(con); }
            @Override public void close() { }
            @Override public boolean isEncrypted() { return true; }
        };
        try (var server = new Server(OK)) {
            HttpConnection.fromUrl(server.url("/")).setConnectionFactory(connector).expectOk();
            final List<String> names = new ArrayList<>();
            for (final String line : server.head().split("\n")) {
                names.add(line.split(":")[0].toLowerCase());
            }
            assertEquals(names.size() - 1, new HashSet<>(names).size(), server.head());
        }
    }

    @Test
    void maxBodySizeAndTimeoutFail() throws Exception {
        try (var server = new Server("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\n" + "x".repeat(5000))) {
            final var e = assertThrows(IOException.class, () -> HttpConnection.fromUrl(server.url("/")).setMaxBodySize(1000).bodyAsBytes());
            assertTrue(e.getMessage().contains("1000"), e.getMessage());
        }
        try (var server = new Server((String) null)) {
            assertThrows(SocketTimeoutException.class, () -> HttpConnection.fromUrl(server.url("/")).setTimeout(300).getResponse());
        }
    }

    @Test
    void chunkedStreamStopsAtItsEndAndRejectsBadSizes() throws Exception {
        final var raw = new ByteArrayInputStream("3;ext\r\nabc\r\n0\r\nTrailer: 1\r\n\r\nNEXT".getBytes(UTF_8));
        assertEquals("abc", new String(new ChunkedInputStream(raw).readAllBytes(), UTF_8));
        assertEquals("NEXT", new String(raw.readAllBytes(), UTF_8));
        assertThrows(IOException.class, () -> new ChunkedInputStream(new ByteArrayInputStream("zz\r\n".getBytes(UTF_8))).read());
    }
}
