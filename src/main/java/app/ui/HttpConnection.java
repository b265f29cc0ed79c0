/*
 * Builds one HTTP request, sends it through a pluggable Connector and keeps the single response
 * that comes back. Setters fill a shared UrlBuilder (method, path, params, headers) and the
 * request body. Each setter that calls checkNotExecuted fails once a response exists. The first
 * call to getResponse, or to any accessor built on it, runs performRequest. That method writes the
 * request, reads the status and headers, wraps the body stream for chunked, length-bounded or gzip
 * framing, then either buffers the body or passes it to a StreamHandler. After that the status
 * checks, body accessors and parsers all read from the stored response.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import lombok.NonNull;

/**
 * The response field is never cleared once set, so an instance sends at most one request; a second
 * request needs a new HttpConnection.
 */
@Deprecated
public final class HttpConnection {
    public static int guard;
    /**
     * Host and port are passed to the connector as an unresolved InetSocketAddress, so name
     * resolution is left to the Connector.
     */
    private final String host;
    private final int port;
    private final boolean secure;
    /**
     * getUrlBuilder hands this same builder to callers, and changes made through it do not pass
     * through checkNotExecuted.
     */
    private final UrlBuilder urlBuilder;
    /**
     * 202 is not in this set, so a 202 reply fails validateStatus.
     */
    private static final Set<Integer> successCodes = new LinkedHashSet<>(Arrays.asList(200, 201, 203, 204, 205, 206));
    private static final Set<Integer> redirectCodes;
    /**
     * Starts as a DefaultConnector and can only be swapped before the request runs.
     */
    private Connector connectionFactory;
    /**
     * Assigned by performRequest only when no StreamHandler is set; with a handler it stays null,
     * and getBody refuses to return it.
     */
    private ResponseBody responseBody;
    /**
     * Starts as ResponseBody.EMPTY and is replaced as a whole by setBodyRange, which every body
     * setter ends in.
     */
    private ResponseBody requestBody;
    /**
     * Set as soon as the status line and headers are read, before the body. If reading the body
     * then fails, later getResponse calls return this response without resending, and responseBody
     * may still be null.
     */
    private HttpResponse response;
    private StreamHandler streamHandler;
    /**
     * When true, performRequest passes the request body through UrlEncoder.compress before
     * sending.
     */
    private boolean acceptGzip;
    /**
     * Set to -1 in the constructor and handed unchanged to Connector.connect; this class does no
     * range check on it.
     */
    private int timeoutMillis;
    /**
     * Passed only to Connector.connect; nothing in this class compares body lengths with it.
     */
    private int maxBodySize = -1;

    static {
        redirectCodes = new LinkedHashSet<>(Arrays.asList(301, 302, 303, 307, 308));
    }

    /**
     * Delegates with port 80 and secure false, so the Host header gets no port suffix.
     */
    public HttpConnection(@NonNull String host) {
        this(host, 80, false);
        if (host == null) {
            throw new NullPointerException(decodeHostNullMessage());
        }
    }

    public HttpConnection(@NonNull String host, int port, boolean secure) {
        // These defaults are assigned before the null check; if the check throws, the half-built
        // object is discarded.
        timeoutMillis = -1;
        requestBody = ResponseBody.EMPTY;
        connectionFactory = new DefaultConnector();
        if (host == null) {
            throw new NullPointerException(decodeHostNullMessage());
        }
        this.host = host;
        this.port = port;
        this.secure = secure;
        // The builder is created here, so the default headers added next appear in every request
        // unless removed through the builder.
        urlBuilder = new UrlBuilder();
        // The port is left out when it is the default one for the scheme.
        String portSuffix;
        // The port is omitted only for 443 on a secure connection or 80 otherwise. Port 8080 on a
        // plain connection gives the host, then decodePortSeparator(), then "8080".
        if (secure ? port == 443 : port == 80) {
            portSuffix = emptyString();
        } else {
            portSuffix = decodePortSeparator() + port;
        }
        // The Host value uses the caller's host text as given, plus the suffix worked out above.
        urlBuilder.getHeaders().add(decodeHostHeader(), host + portSuffix);
        // The request always starts with this header pair; performRequest compares the response's
        // header of the same name against the same value to decide whether to close the socket.
        urlBuilder.getHeaders().add(decodeConnectionHeader(), decodeCloseValue());
        // The same value is later compared with the response's body-encoding header to decide
        // whether to wrap the body in a GZIPInputStream.
        urlBuilder.getHeaders().add(decodeAcceptedEncodingHeader(), decodeEncodingValue());
    }

    /**
     * Only the two schemes compared below are accepted, and only decodeSecureSchemeName() makes the
     * connection secure. Any user info and fragment in the URL are not carried over. Only host,
     * port, path and query are used.
     */
    public static HttpConnection fromUrl(@NonNull String url) {
        if (url == null) {
            throw new NullPointerException(decodeUrlNullMessage());
        }
        URL parsedUrl;
        try {
            // java.net.URL rejects protocols it has no handler for with MalformedURLException, so
            // such URLs fail here as IllegalArgumentException before the scheme check below.
            parsedUrl = new URL(url);
        } catch (MalformedURLException ex) {
            throw new IllegalArgumentException(ex);
        }
        String protocol = parsedUrl.getProtocol();
        if (!protocol.equals(decodeSchemeName()) && !protocol.equals(decodeSecureSchemeName())) {
            throw new IllegalArgumentException(decodeUnsupportedSchemeMessage() + protocol);
        }
        String host = parsedUrl.getHost();
        int port;
        // With no explicit port, the scheme's default port is used. The constructor then drops the
        // port from the Host header only if it matches its own default for the chosen secure flag.
        if (parsedUrl.getPort() == -1) {
            port = parsedUrl.getDefaultPort();
        } else {
            port = parsedUrl.getPort();
        }
        boolean secure = protocol.equals(decodeSecureSchemeName());
        // The new connection already holds the default headers; only the path is filled in below.
        HttpConnection connection = new HttpConnection(host, port, secure);
        UrlBuilder builder = connection.getUrlBuilder();
        StringBuilder path = new StringBuilder();
        // An empty path is replaced by decodeRootPath() so the request always has a path.
        if (parsedUrl.getPath().isEmpty()) {
            path.append(decodeRootPath());
        } else {
            path.append(parsedUrl.getPath());
        }
        String query;
        // The query is appended after decodeQuerySeparator() only when the URL has one. It becomes part of
        // the path string given to the builder.
        if (parsedUrl.getQuery() != null) {
            query = decodeQuerySeparator() + parsedUrl.getQuery();
        } else {
            query = emptyString();
        }
        // The query travels inside the path string. Later setParam calls go to the builder
        // separately, and a later setUrlPath replaces this query too.
        builder.setPath(path.append(query).toString());
        return connection;
    }

    /**
     * The guard shared by all pre-send setters: a non-null response means the request has been
     * sent.
     */
    private void checkNotExecuted() {
        if (response != null) {
            throw new IllegalStateException(decodeAlreadySentMessage());
        }
    }

    /**
     * Runs the one request: connect, send, read headers, frame the body, then buffer it or pass it
     * on, and always release the connection. getResponse calls it only while response is still
     * null.
     */
    private void performRequest() throws IOException {
        // The connector receives the timeout and body limit exactly as set, including their -1
        // defaults.
        Connection con = connectionFactory.connect(InetSocketAddress.createUnresolved(host, port),
                secure, timeoutMillis, maxBodySize);
        try {
            try {
                ResponseBody srcBody = requestBody;
                // acceptGzip() sets the request's body-encoding header at the same time, so the
                // header and the compressed body go out together.
                if (acceptGzip) {
                    srcBody = UrlEncoder.compress(srcBody);
                }
                // ServiceHolder pairs the builder with the body to send; HttpTransport.send writes
                // both to the socket's output stream.
                HttpTransport.send(new ServiceHolder(urlBuilder, srcBody),
                        con.getOutputStream());

                InputStream inputStream = con.getInputStream();
                response = HttpTransport.readResponse(inputStream);
                // HEAD replies and 204 replies carry no body, so no framing or reading is done for
                // them and the else branches below run instead.
                if (urlBuilder.getMethod() != HttpMethod.HEAD && response.getStatusCode() != 204) {
                    // Chunked framing takes precedence over a length header. The value test is an
                    // exact String.equals, so any other spelling of the value is not treated as
                    // chunked.
                    if (decodeChunkedValue().equals(response.getHeaders().getHeader(decodeFramingHeader()))) {
                        inputStream = new ChunkedInputStream(inputStream);
                    } else {
                        // With neither chunked framing nor a length header, the raw stream is kept
                        // and the body runs until the peer ends the stream.
                        String length = response.getHeaders().getHeader(decodeLengthHeader());
                        if (length != null) {
                            try {
                                inputStream = new ContentLengthInputStream(inputStream, Long.parseLong(length));
                            } catch (NumberFormatException ex) {
                                // A non-numeric length such as "abc" becomes an IOException whose
                                // message ends with the raw header value.
                                throw new IOException(decodeBadLengthMessage() + length);
                            }
                        }
                    }
                    // Decompression wraps the framed stream, not the raw socket, so the gzip
                    // reader stops at the message boundary; swapping the order would let it read
                    // past the body.
                    if (decodeEncodingValue().equals(response.getHeaders().getHeader(decodeBodyEncodingHeader()))) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    if (streamHandler != null) {
                        // Only a stream implementing Checksum reports a length, so it gets the
                        // ChecksumInputStream wrapper; every other stream, including a
                        // GZIPInputStream, gets UnsizedDataStream.
                        streamHandler.handle(this, inputStream instanceof Checksum ? new ChecksumInputStream(inputStream) : new UnsizedDataStream(inputStream));
                        // Whatever the handler leaves unread is consumed, so the connection ends
                        // at the message boundary even if the handler stops early.
                        drain(inputStream);
                    } else if (inputStream instanceof Checksum) {
                        Checksum checksum = (Checksum) inputStream;
                        long length = checksum.getLength();
                        // The byte array is sized from the reported length, which must fit in an
                        // int. For example, 3000000000 is above 2147483647 and throws here, before
                        // any allocation.
                        if (length > Integer.MAX_VALUE) {
                            throw new IOException(decodeTooLargePrefix() + length + decodeTooLargeSuffix());
                        }
                        byte[] bodyBytes = new byte[(int) length];
                        // readFully must fill exactly length bytes into the array sized above.
                        StreamUtil.readFully(inputStream, bodyBytes);
                        responseBody = new ResponseBody(bodyBytes);
                    } else {
                        // Unknown length: the whole stream is copied into a growing buffer until
                        // it ends.
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        StreamUtil.copy(inputStream, baos);
                        responseBody = new ResponseBody(baos.toByteArray());
                    }
                } else if (streamHandler != null) {
                    // A handler is still called once with EmptyBody, so handler code always runs
                    // once per request.
                    streamHandler.handle(this, new EmptyBody());
                } else {
                    responseBody = ResponseBody.EMPTY;
                }
                // Closing depends on the response's header only; otherwise the open connection
                // goes back through release.
                if (decodeCloseValue().equals(response.getHeaders().getHeader(decodeConnectionHeader()))) {
                    con.getCloseable().close();
                }
            } catch (IOException ex) {
                // On an IOException the socket is closed before rethrowing. A failure while
                // closing is attached as suppressed, so the caller still sees the first error.
                try {
                    con.getCloseable().close();
                } catch (IOException ex2) {
                    ex.addSuppressed(ex2);
                }
                throw ex;
            }
        } finally {
            // release runs on every path, including runtime exceptions from a StreamHandler, and
            // always after any close above.
            connectionFactory.release(con);
        }
    }

    // Reads and discards the rest of the stream.
    private static void drain(@NonNull InputStream is) throws IOException {
        if (is == null) {
            throw new NullPointerException(decodeStreamNullMessage());
        }
        // Reads in 8192-byte blocks until read returns -1; on a stream that never ends this blocks
        // until the peer closes it.
        byte[] buf = new byte[8192];
        while (is.read(buf) != -1) {
        }
    }

    public HttpConnection addHeader(@NonNull String name, @NonNull String value) {
        if (name == null) {
            throw new NullPointerException(decodeNameNullMessage());
        }
        if (value == null) {
            throw new NullPointerException(decodeValueNullMessage());
        }
        checkNotExecuted();
        // Uses add rather than set, like the constructor's defaults.
        urlBuilder.getHeaders().add(name, value);
        return this;
    }

    public HttpConnection setParam(@NonNull String name, @NonNull String value) {
        if (name == null) {
            throw new NullPointerException(decodeNameNullMessage());
        }
        if (value == null) {
            throw new NullPointerException(decodeValueNullMessage());
        }
        checkNotExecuted();
        // Params are kept in the builder, apart from any query string that fromUrl placed in the
        // path.
        urlBuilder.setParam(name, value);
        return this;
    }

    /**
     * Sends the request first if it has not run, then checks the status against successCodes.
     */
    public HttpConnection validateStatus() throws IOException {
        return expectStatuses(successCodes);
    }

    /**
     * Same as validateStatus, but accepts only the redirect codes.
     */
    public HttpConnection expectRedirects() throws IOException {
        return expectStatuses(redirectCodes);
    }

    public HttpConnection expectOk() throws IOException {
        return expectStatus(200);
    }

    /**
     * Pairs go into a LinkedHashMap in argument order. A repeated key keeps its first position but
     * takes the later value, so ("a","1","a","2") sends "a=2". A null value is allowed and sends
     * the key alone. The result replaces any earlier request body.
     */
    public HttpConnection addFormFields(@NonNull String key1, String value1, @NonNull String key2, String value2) {
        if (key1 == null) {
            throw new NullPointerException(decodeKey1NullMessage());
        }
        if (key2 == null) {
            throw new NullPointerException(decodeKey2NullMessage());
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        return addFormData(params);
    }

    /**
     * Same as the two-pair form with a third pair; duplicates and null values behave the same way.
     */
    public HttpConnection addFormFields(@NonNull String key1, String value1, @NonNull String key2, String value2,
            @NonNull String key3, String value3) {
        if (key1 == null) {
            throw new NullPointerException(decodeKey1NullMessage());
        }
        if (key2 == null) {
            throw new NullPointerException(decodeKey2NullMessage());
        }
        if (key3 == null) {
            throw new NullPointerException(decodeKey3NullMessage());
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        params.put(key3, value3);
        return addFormData(params);
    }

    /**
     * Same rules with four pairs; each key is null-checked before any map is built.
     */
    public HttpConnection addFormFields(@NonNull String key1, String value1, @NonNull String key2, String value2,
            @NonNull String key3, String value3, @NonNull String key4, String value4) {
        if (key1 == null) {
            throw new NullPointerException(decodeKey1NullMessage());
        }
        if (key2 == null) {
            throw new NullPointerException(decodeKey2NullMessage());
        }
        if (key3 == null) {
            throw new NullPointerException(decodeKey3NullMessage());
        }
        if (key4 == null) {
            throw new NullPointerException(decodeKey4NullMessage());
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        params.put(key3, value3);
        params.put(key4, value4);
        return addFormData(params);
    }

    /**
     * Same rules with five pairs; the body is built only after all five keys pass the null checks.
     */
    public HttpConnection addFormFields(@NonNull String key1, String value1, @NonNull String key2, String value2,
            @NonNull String key3, String value3, @NonNull String key4, String value4,
            @NonNull String key5, String value5) {
        if (key1 == null) {
            throw new NullPointerException(decodeKey1NullMessage());
        }
        if (key2 == null) {
            throw new NullPointerException(decodeKey2NullMessage());
        }
        if (key3 == null) {
            throw new NullPointerException(decodeKey3NullMessage());
        }
        if (key4 == null) {
            throw new NullPointerException(decodeKey4NullMessage());
        }
        if (key5 == null) {
            throw new NullPointerException(decodeKey5NullMessage());
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put(key1, value1);
        params.put(key2, value2);
        params.put(key3, value3);
        params.put(key4, value4);
        params.put(key5, value5);
        return addFormData(params);
    }

    /**
     * Replaces the whole path, including any query string fromUrl put into it.
     */
    public HttpConnection setUrlPath(@NonNull String path) {
        if (path == null) {
            throw new NullPointerException(decodePathNullMessage());
        }
        checkNotExecuted();
        urlBuilder.setPath(path);
        return this;
    }

    public HttpConnection setLongParam(@NonNull String name, long value) {
        if (name == null) {
            throw new NullPointerException(decodeNameNullMessage());
        }
        // The number is sent in decimal from Long.toString, so -5 becomes "-5".
        return setParam(name, Long.toString(value));
    }

    /**
     * setConnectionFactory calls this for encrypted connectors. It goes through addHeader, so it
     * fails once the request has run.
     */
    public HttpConnection setHeaderFromConnection() {
        return addHeader(decodeConnectionHeader(), decodeEncryptedConnectionValue());
    }

    /**
     * Does not touch the content-type header, so a type set by an earlier text or form setter
     * stays in place.
     */
    public HttpConnection setBodyRange(byte[] buffer, int offset, int length) {
        checkNotExecuted();
        requestBody = new ResponseBody(buffer, offset, length);
        return this;
    }

    public HttpConnection setBody(byte[] buffer) {
        // A null buffer throws NullPointerException when its length is read.
        return setBodyRange(buffer, 0, buffer.length);
    }

    public HttpConnection setTextBody(byte[] buffer, int offset, int length) {
        setBodyRange(buffer, offset, length);
        // Uses set, so this replaces any content type set before.
        urlBuilder.getHeaders().set(decodeBodyTypeHeader(), decodeTextType());
        return this;
    }

    public HttpConnection setTextBody(@NonNull String text) {
        if (text == null) {
            throw new NullPointerException(decodeTextNullMessage());
        }
        // Always encoded as UTF-8, whatever the content type says.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        return setTextBody(bytes, 0, bytes.length);
    }

    public HttpConnection acceptGzip() {
        checkNotExecuted();
        // Sets the request's body-encoding header; the flag below makes performRequest compress
        // the outgoing body to match.
        urlBuilder.getHeaders().set(decodeBodyEncodingHeader(), decodeEncodingValue());
        acceptGzip = true;
        return this;
    }

    public HttpConnection expectStatus(int expectedResponseCode) throws IOException {
        // A one-element set, so exactly this code passes.
        return expectStatuses(Collections.singleton(expectedResponseCode));
    }

    public HttpConnection expectStatuses(@NonNull Set<Integer> expectedResponseCodes) throws
            IOException {
        if (expectedResponseCodes == null) {
            throw new NullPointerException(decodeStatusesNullMessage());
        }
        // An empty set is rejected before any request is sent.
        if (expectedResponseCodes.isEmpty()) {
            throw new IllegalArgumentException(decodeEmptyStatusesMessage());
        }
        // getResponse sends the request if needed. On a mismatch the exception carries this
        // connection, the builder, the response and the expected set.
        if (!expectedResponseCodes.contains(getResponse().getStatusCode())) {
            throw new HttpStatusException(this, urlBuilder, response, expectedResponseCodes);
        }
        return this;
    }

    public HttpConnection setTimeout(int timeoutMillis) {
        checkNotExecuted();
        this.timeoutMillis = timeoutMillis;
        return this;
    }

    public HttpConnection setMaxBodySize(int maxBodySize) {
        checkNotExecuted();
        this.maxBodySize = maxBodySize;
        return this;
    }

    public HttpConnection addFormData(@NonNull Map<String, String> params) {
        if (params == null) {
            throw new NullPointerException(decodeFormNullMessage());
        }
        // Field order follows the map's iteration order, so a LinkedHashMap keeps insertion order.
        return setFormBody(params.entrySet());
    }

    public HttpConnection setConnectionFactory(@NonNull Connector connectionFactory) {
        if (connectionFactory == null) {
            throw new NullPointerException(decodeConnectorNullMessage());
        }
        checkNotExecuted();
        this.connectionFactory = connectionFactory;
        // The connector is stored first, then an encrypted one adds the extra header through
        // setHeaderFromConnection.
        if (connectionFactory.isEncrypted()) {
            setHeaderFromConnection();
        }
        return this;
    }

    public HttpConnection addFormField(@NonNull String name, String value) {
        if (name == null) {
            // A null name reports the same message as a null first key in addFormFields.
            throw new NullPointerException(decodeKey1NullMessage());
        }
        Map<String, String> map = new LinkedHashMap<>();
        map.put(name, value);
        return addFormData(map);
    }

    public HttpConnection setMethod(@NonNull HttpMethod method) {
        if (method == null) {
            throw new NullPointerException(decodeMethodNullMessage());
        }
        checkNotExecuted();
        // Choosing HEAD makes performRequest skip reading any body.
        urlBuilder.setMethod(method);
        return this;
    }

    /**
     * Sends the request if needed, and parses only when the content type contains decodeJsonType().
     * The body is always decoded as UTF-8, whatever charset the header names. Otherwise the
     * IOException message ends with the content type, which reads "null" when the header is
     * missing.
     */
    public Object getParsedBody() throws IOException {
        String contentType = getResponse().getHeaders().getHeader(decodeBodyTypeHeader());
        // A substring test, so a content type that carries extra parameters after the type still
        // matches.
        if (contentType != null && contentType.contains(decodeJsonType())) {
            // The body is buffered, so each call parses the same bytes again.
            return ResponseParser.parse(
                    new ByteArrayInputStream(bodyAsBytes()), StandardCharsets.UTF_8);
        }
        throw new IOException(decodeUnparsedTypeMessage() + contentType);
    }

    public Document getDocument() throws IOException {
        // Parses anew on each call and fails when the parsed root is not a Document.
        Object parsedBody = getParsedBody();
        if (!(parsedBody instanceof Document)) {
            throw new IOException(decodeDocumentTypeMessage());
        }
        return (Document) parsedBody;
    }

    public Element getElement() throws IOException {
        // Parses anew on each call and fails when the parsed root is not an Element.
        Object parsedBody = getParsedBody();
        if (!(parsedBody instanceof Element)) {
            throw new IOException(decodeElementTypeMessage());
        }
        return (Element) parsedBody;
    }

    public HttpResponse getResponse() throws IOException {
        // Only a null response triggers sending. If performRequest fails before the headers are
        // read, a later call tries again over a new connection.
        if (response == null) {
            performRequest();
        }
        return response;
    }

    public UrlBuilder getUrlBuilder() {
        // The builder is returned itself, not a snapshot, so callers can change it after the
        // request has run.
        return urlBuilder;
    }

    public byte[] bodyAsBytes() throws IOException {
        // Goes through getBody, so it fails with a StreamHandler set and sends the request if
        // needed.
        return getBody().getBytes();
    }

    public String bodyAsText() throws IOException {
        return bodyAsString(StandardCharsets.UTF_8);
    }

    public ResponseBody getBody() throws IOException {
        // Checked before getResponse, so with a handler set this fails without sending the
        // request.
        if (streamHandler != null) {
            throw new IllegalStateException(decodeStreamHandlerMessage());
        }
        getResponse();
        return responseBody;
    }

    public String bodyAsString(@NonNull Charset charset) throws IOException {
        if (charset == null) {
            throw new NullPointerException(decodeCharsetNullMessage());
        }
        // Decodes the buffered bytes with the given charset; undecodable bytes are replaced as
        // String does by default.
        return new String(bodyAsBytes(), charset);
    }

    public HttpConnection setStreamHandler(@NonNull StreamHandler streamHandler) {
        if (streamHandler == null) {
            throw new NullPointerException(decodeStreamHandlerNullMessage());
        }
        checkNotExecuted();
        // Once set, getBody and every accessor built on it throw IllegalStateException.
        this.streamHandler = streamHandler;
        return this;
    }

    public void execute(@NonNull StreamHandler streamHandler) throws IOException {
        if (streamHandler == null) {
            throw new NullPointerException(decodeStreamHandlerNullMessage());
        }
        // If the request has already run, setStreamHandler throws and the handler is never called.
        setStreamHandler(streamHandler).getResponse();
    }

    public HttpConnection setFormBody(@NonNull Collection<Map.Entry<String, String>> formBody) {
        if (formBody == null) {
            throw new NullPointerException(decodeFormNullMessage());
        }
        StringBuilder builder = new StringBuilder();
        // Each entry adds an encoded key, then "=value" when the value is non-null, then '&'. For
        // [("a","1"),("b",null)] the text is "a=1&b&" before trimming.
        formBody.forEach(entry -> {
            if (entry.getKey() != null) {
                builder.append(UrlEncoder.encode(entry.getKey(), StandardCharsets.UTF_8));
                if (entry.getValue() != null) {
                    builder.append('=');
                    builder.append(UrlEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
                }
                builder.append('&');
            } else {
                // A null key throws part-way, before setBodyRange runs, so the earlier body stays
                // in place.
                throw new IllegalArgumentException(decodeFormKeyNullMessage() + entry);
            }
        });
        // Every entry either adds a '&' or throws, so a non-empty collection always ends with one
        // to drop. An empty one gives an empty body that still gets the form content type.
        if (!formBody.isEmpty()) {
            builder.setLength(builder.length() - 1);
        }
        byte[] bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
        // checkNotExecuted runs only here, after the text has been built.
        setBodyRange(bytes, 0, bytes.length);
        urlBuilder.getHeaders().set(decodeBodyTypeHeader(), decodeFormType());
        return this;
    }

    // XORs each word with the key and unpacks it into eight bytes, lowest byte first.
    private static byte[] unpackBytes(long[] words, long key) {
        // The output is always words.length * 8 bytes; callers that need fewer trim it with
        // Arrays.copyOf.
        byte[] bytes = new byte[words.length * 8];
        for (int i = 0; i < words.length; i++) {
            for (int j = 0; j < 8; j++) {
                // The shift binds tighter than the mask, so byte j is bits 8j to 8j+7 of the XORed
                // word. With word 0x0102 and key 0, byte 0 is 0x02, byte 1 is 0x01 and the rest
                // are 0.
                bytes[i * 8 + j] = (byte) ((words[i] ^ key) >> j * 8 & 0xffL);
            }
        }
        return bytes;
    }

    private static String emptyString() {
        // A fresh zero-length string, used where no port suffix or query is appended.
        return new String();
    }

    private static String decodeStreamHandlerMessage() {
        long[] words = new long[9];
        words[0] = 4870952175309623725L;
        words[1] = 6744142852155589580L;
        words[2] = 5608692535976137097L;
        words[3] = 1045969999320014723L;
        words[4] = 180715947939549339L;
        words[5] = 6527976684475601612L;
        words[6] = 1052448287353225932L;
        words[7] = 6738805824072667291L;
        words[8] = 6530022845454243209L;
        // All 72 unpacked bytes are kept; new String without a charset decodes with the platform
        // default.
        byte[] bytes = unpackBytes(words, 3384012297471799788L);
        return new String(bytes);
    }

    private static String decodeEmptyStatusesMessage() {
        long[] words = new long[4];
        words[0] = 974714122696294508L;
        words[1] = 1928638307751795465L;
        words[2] = 326147329319930956L;
        words[3] = 7630106261276036185L;
        byte[] bytes = unpackBytes(words, 7630106261273376809L);
        // Keeps 27 of the 32 unpacked bytes; the rest of the last word is dropped.
        bytes = Arrays.copyOf(bytes, 27);
        return new String(bytes, 0, 27);
    }

    private static String decodeStreamHandlerNullMessage() {
        long[] words = new long[5];
        words[0] = -8948043556917318296L;
        words[1] = -7294382431675258069L;
        words[2] = -6946192397349525906L;
        words[3] = -3331764476747026818L;
        words[4] = -1019176037546299038L;
        // Unpacked with its own key; 39 of the 40 bytes are kept.
        byte[] bytes = unpackBytes(words, -1029278405917015541L);
        bytes = Arrays.copyOf(bytes, 39);
        return new String(bytes, 0, 39);
    }

    private static String decodeUrlNullMessage() {
        long[] words = new long[5];
        words[0] = 69810614570259272L;
        words[1] = 195439768459547484L;
        words[2] = 1150699834089491539L;
        words[3] = 1780706876020692296L;
        words[4] = 7915207236168650065L;
        byte[] bytes = unpackBytes(words, 7915207236168671549L);
        // Keeps 34 of 40 bytes; fromUrl uses it as the message for a null url.
        bytes = Arrays.copyOf(bytes, 34);
        return new String(bytes, 0, 34);
    }

    private static String decodeCloseValue() {
        long[] words = new long[1];
        words[0] = 3226369767292040528L;
        // Keeps 5 of 8 bytes. Sent as the request's default value, and compared with the
        // response's header of the same name in performRequest.
        byte[] bytes = unpackBytes(words, 3226369884622362931L);
        bytes = Arrays.copyOf(bytes, 5);
        return new String(bytes, 0, 5);
    }

    private static String decodeDocumentTypeMessage() {
        long[] words = new long[4];
        words[0] = -9209830901234407499L;
        words[1] = -8774613261671541296L;
        words[2] = -8416576963336799590L;
        words[3] = -1993656991819645052L;
        // Keeps 30 of 32 bytes; getDocument throws with it when the parsed root is not a Document.
        byte[] bytes = unpackBytes(words, -1993564165340291088L);
        bytes = Arrays.copyOf(bytes, 30);
        return new String(bytes, 0, 30);
    }

    private static String decodeEncodingValue() {
        long[] words = new long[1];
        words[0] = -1119981322672221566L;
        // Keeps 4 of 8 bytes; used both as a request header value and as the value that selects
        // gzip decoding.
        byte[] bytes = unpackBytes(words, -1119981322934834971L);
        bytes = Arrays.copyOf(bytes, 4);
        return new String(bytes, 0, 4);
    }

    private static String decodeElementTypeMessage() {
        long[] words = new long[4];
        words[0] = 5640602328149782856L;
        words[1] = 4849855370366599981L;
        words[2] = 744900345620594046L;
        words[3] = 3036114368644377442L;
        // Keeps 30 of 32 bytes; getElement throws with it when the parsed root is not an Element.
        byte[] bytes = unpackBytes(words, 3035995205404428557L);
        bytes = Arrays.copyOf(bytes, 30);
        return new String(bytes, 0, 30);
    }

    private static String decodeSchemeName() {
        long[] words = new long[1];
        words[0] = -4246701214343337869L;
        // Keeps 4 of 8 bytes; fromUrl compares it with the URL's protocol.
        byte[] bytes = unpackBytes(words, -4246701215151547365L);
        bytes = Arrays.copyOf(bytes, 4);
        return new String(bytes, 0, 4);
    }

    private static String decodeBodyTypeHeader() {
        long[] words = new long[2];
        words[0] = -3423084566447656596L;
        words[1] = -213167971221248133L;
        // Keeps 12 of 16 bytes. Used as the header name for both the request's content type and
        // the lookup in getParsedBody.
        byte[] bytes = unpackBytes(words, -213167969697685969L);
        bytes = Arrays.copyOf(bytes, 12);
        return new String(bytes, 0, 12);
    }

    private static String decodeLengthHeader() {
        long[] words = new long[2];
        words[0] = 7519763438885949418L;
        words[1] = 4985369409825818085L;
        // Keeps 14 of 16 bytes; names the response header parsed as the body length.
        byte[] bytes = unpackBytes(words, 4985484121471590569L);
        bytes = Arrays.copyOf(bytes, 14);
        return new String(bytes, 0, 14);
    }

    private static String decodeAlreadySentMessage() {
        long[] words = new long[3];
        words[0] = 711722189276780802L;
        words[1] = 712001404295386480L;
        words[2] = 644719062270679089L;
        // All 24 bytes are used; checkNotExecuted throws with this text.
        byte[] bytes = unpackBytes(words, 7823849728426671184L);
        return new String(bytes);
    }

    private static String decodeMethodNullMessage() {
        long[] words = new long[5];
        words[0] = 6099595450330150277L;
        words[1] = 6477041183391297691L;
        words[2] = 5905089910676618952L;
        words[3] = 5687863422408077444L;
        words[4] = 4433364739045031624L;
        // Keeps 37 of 40 bytes; setMethod throws with it on a null method.
        byte[] bytes = unpackBytes(words, 4433364825286906088L);
        bytes = Arrays.copyOf(bytes, 37);
        return new String(bytes, 0, 37);
    }

    private static String decodeFormKeyNullMessage() {
        long[] words = new long[3];
        words[0] = -8974668971848406359L;
        words[1] = -7537734567444908313L;
        words[2] = -416972936796931609L;
        // Keeps 23 of 24 bytes; setFormBody appends the failing entry after it.
        byte[] bytes = unpackBytes(words, -425879066429808697L);
        bytes = Arrays.copyOf(bytes, 23);
        return new String(bytes, 0, 23);
    }

    private static String decodeKey1NullMessage() {
        long[] words = new long[5];
        words[0] = 7372037592819819621L;
        words[1] = 7587707146580311676L;
        words[2] = 8233069671076379427L;
        words[3] = 7734637084707714426L;
        words[4] = 514427760915633506L;
        // Keeps 33 of 40 bytes; shared by every first-key check and by addFormField.
        byte[] bytes = unpackBytes(words, 514427760915633422L);
        bytes = Arrays.copyOf(bytes, 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeCharsetNullMessage() {
        long[] words = new long[5];
        words[0] = -2887060791648681650L;
        words[1] = -7858765323031045564L;
        words[2] = -9010205746849265335L;
        words[3] = -7008999016799959743L;
        words[4] = -604871451545319074L;
        // Keeps 38 of 40 bytes; bodyAsString throws with it on a null charset.
        byte[] bytes = unpackBytes(words, -604752342122501843L);
        bytes = Arrays.copyOf(bytes, 38);
        return new String(bytes, 0, 38);
    }

    private static String decodeHostHeader() {
        long[] words = new long[1];
        words[0] = -1169557032264402910L;
        // Keeps 4 of 8 bytes; the constructor uses it as the name of the header that carries host
        // and port.
        byte[] bytes = unpackBytes(words, -1169557033542576278L);
        bytes = Arrays.copyOf(bytes, 4);
        return new String(bytes, 0, 4);
    }

    private static String decodeBodyEncodingHeader() {
        long[] words = new long[2];
        words[0] = -7980815266712696064L;
        words[1] = -2655868354587375098L;
        // All 16 bytes are used. Names the header set by acceptGzip on the request and read from
        // the response to choose gzip decoding.
        byte[] bytes = unpackBytes(words, -4879055730268887997L);
        return new String(bytes);
    }

    private static String decodeEncryptedConnectionValue() {
        long[] words = new long[2];
        words[0] = -2837127156303218934L;
        words[1] = -5635095157703723241L;
        // Keeps 10 of 16 bytes; the header value added by setHeaderFromConnection.
        byte[] bytes = unpackBytes(words, -5635095157703716255L);
        bytes = Arrays.copyOf(bytes, 10);
        return new String(bytes, 0, 10);
    }

    private static String decodeTooLargeSuffix() {
        long[] words = new long[6];
        words[0] = -3325537525497856932L;
        words[1] = -8177057563150521508L;
        words[2] = -8249671846071111416L;
        words[3] = -7377106778850463725L;
        words[4] = -8032925066189750779L;
        words[5] = -148581026265895911L;
        // Keeps 42 of 48 bytes; follows the oversized length in performRequest's message.
        byte[] bytes = unpackBytes(words, -148581026265915780L);
        bytes = Arrays.copyOf(bytes, 42);
        return new String(bytes, 0, 42);
    }

    private static String decodeFormType() {
        long[] words = new long[6];
        words[0] = 9150288348628448377L;
        words[1] = 9073087302598323057L;
        words[2] = 9200947354792012143L;
        words[3] = 8068575658066962538L;
        words[4] = 8786339000537628540L;
        words[5] = 3652524682557124733L;
        // All 48 bytes are used; setFormBody sets it as the content type.
        byte[] bytes = unpackBytes(words, 764830925708362776L);
        return new String(bytes);
    }

    private static String decodeBadLengthMessage() {
        long[] words = new long[5];
        words[0] = 3445650174963446832L;
        words[1] = 2504405588430910778L;
        words[2] = 7463988007669694261L;
        words[3] = 7981259841469905692L;
        words[4] = 1131812909952167701L;
        // Keeps 37 of 40 bytes; the raw length header value is appended after it.
        byte[] bytes = unpackBytes(words, 1131813047820819065L);
        bytes = Arrays.copyOf(bytes, 37);
        return new String(bytes, 0, 37);
    }

    private static String decodeStreamNullMessage() {
        long[] words = new long[5];
        words[0] = -5092566789547879154L;
        words[1] = -5309217090466934763L;
        words[2] = -5954724750497868470L;
        words[3] = -5455021128252302573L;
        words[4] = -2864657631167087861L;
        // Keeps 33 of 40 bytes; drain throws with it on a null stream.
        byte[] bytes = unpackBytes(words, -2864657631167087769L);
        bytes = Arrays.copyOf(bytes, 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeStatusesNullMessage() {
        long[] words = new long[5];
        words[0] = 4083388263486919080L;
        words[1] = 7756991748955837419L;
        words[2] = 2859309541251158437L;
        words[3] = 7760074543371263211L;
        words[4] = 5458991182152141733L;
        // Keeps 36 of 40 bytes; expectStatuses throws with it on a null set.
        byte[] bytes = unpackBytes(words, 5458991182757985995L);
        bytes = Arrays.copyOf(bytes, 36);
        return new String(bytes, 0, 36);
    }

    private static String decodeKey2NullMessage() {
        long[] words = new long[5];
        words[0] = 5734421665320473167L;
        words[1] = 4654061524539558742L;
        words[2] = 6601082985522286089L;
        words[3] = 4795361962562289744L;
        words[4] = 3384985549379674184L;
        // Keeps 33 of 40 bytes; used for a null second key.
        byte[] bytes = unpackBytes(words, 3384985549379674148L);
        bytes = Arrays.copyOf(bytes, 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeKey5NullMessage() {
        long[] words = new long[5];
        words[0] = 5086859882637499266L;
        words[1] = 5303664003548857755L;
        words[2] = 5951269428688470212L;
        words[3] = 5440460842514648733L;
        words[4] = 2879216813095988869L;
        // Keeps 33 of 40 bytes; used for a null fifth key.
        byte[] bytes = unpackBytes(words, 2879216813095988969L);
        bytes = Arrays.copyOf(bytes, 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeKey4NullMessage() {
        long[] words = new long[5];
        words[0] = -8487153791282702217L;
        words[1] = -8847923154480707730L;
        words[2] = -7045720500027702735L;
        words[3] = -8705496816449942424L;
        words[4] = -1487680032064394128L;
        // Keeps 33 of 40 bytes; used for a null fourth key.
        byte[] bytes = unpackBytes(words, -1487680032064394212L);
        bytes = Arrays.copyOf(bytes, 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeUnsupportedSchemeMessage() {
        long[] words = new long[3];
        words[0] = -8766804583371176016L;
        words[1] = -9199147947685442415L;
        words[2] = -848508524740146550L;
        // Keeps 21 of 24 bytes; fromUrl appends the rejected protocol after it.
        byte[] bytes = unpackBytes(words, -848508660642059803L);
        bytes = Arrays.copyOf(bytes, 21);
        return new String(bytes, 0, 21);
    }

    private static String decodeRootPath() {
        long[] words = new long[1];
        words[0] = 4045173289690534708L;
        // A single byte; fromUrl uses it as the path when the URL has none.
        byte[] bytes = unpackBytes(words, 4045173289690534683L);
        bytes = Arrays.copyOf(bytes, 1);
        return new String(bytes, 0, 1);
    }

    private static String decodeTooLargePrefix() {
        long[] words = new long[4];
        words[0] = -5657774959827229917L;
        words[1] = -5159266202916705262L;
        words[2] = -688893902758156028L;
        words[3] = -3023627520088306593L;
        // Keeps 25 of 32 bytes; precedes the oversized length in performRequest's message.
        byte[] bytes = unpackBytes(words, -3023627520088306569L);
        bytes = Arrays.copyOf(bytes, 25);
        return new String(bytes, 0, 25);
    }

    private static String decodeKey3NullMessage() {
        long[] words = new long[5];
        words[0] = 6220109898168405172L;
        words[1] = 6435655602394715309L;
        words[2] = 4782054109097054706L;
        words[3] = 6578081940290740139L;
        words[4] = 3981011149571768243L;
        // Keeps 33 of 40 bytes; used for a null third key.
        byte[] bytes = unpackBytes(words, 3981011149571768287L);
        bytes = Arrays.copyOf(bytes, 33);
        return new String(bytes, 0, 33);
    }

    private static String decodeQuerySeparator() {
        long[] words = new long[1];
        words[0] = -5196478900534278980L;
        // A single byte placed between the path and the query in fromUrl.
        byte[] bytes = unpackBytes(words, -5196478900534279037L);
        bytes = Arrays.copyOf(bytes, 1);
        return new String(bytes, 0, 1);
    }

    private static String decodeTextNullMessage() {
        long[] words = new long[5];
        words[0] = 3766356279979610989L;
        words[1] = 8797716253031661930L;
        words[2] = 3772833696256429672L;
        words[3] = 8797732796356629861L;
        words[4] = 1456809152020745330L;
        // Keeps 35 of 40 bytes; setTextBody throws with it on null text.
        byte[] bytes = unpackBytes(words, 1456809152022077447L);
        bytes = Arrays.copyOf(bytes, 35);
        return new String(bytes, 0, 35);
    }

    private static String decodeFormNullMessage() {
        long[] words = new long[5];
        words[0] = 6512439480317220905L;
        words[1] = 6279650818404766012L;
        words[2] = 6860610037832982383L;
        words[3] = 4623373981323284771L;
        words[4] = 3693134470897573743L;
        // Keeps 37 of 40 bytes; shared by addFormData and setFormBody.
        byte[] bytes = unpackBytes(words, 3693134589618614607L);
        bytes = Arrays.copyOf(bytes, 37);
        return new String(bytes, 0, 37);
    }

    private static String decodeTextType() {
        long[] words = new long[4];
        words[0] = -8313381959889188343L;
        words[1] = -7588847791624678143L;
        words[2] = -7083319784695571885L;
        words[3] = -506196288611596516L;
        // Keeps 31 of 32 bytes; setTextBody sets it as the content type.
        byte[] bytes = unpackBytes(words, -521981814175532440L);
        bytes = Arrays.copyOf(bytes, 31);
        return new String(bytes, 0, 31);
    }

    private static String decodeJsonType() {
        long[] words = new long[2];
        words[0] = -6484196333754264909L;
        words[1] = -4896096926137463365L;
        // All 16 bytes are used; getParsedBody looks for it inside the response content type.
        byte[] bytes = unpackBytes(words, -3286815586627116334L);
        return new String(bytes);
    }

    private static String decodePortSeparator() {
        long[] words = new long[1];
        words[0] = -1095225733137962247L;
        // A single byte placed between host and port in the Host header.
        byte[] bytes = unpackBytes(words, -1095225733137962301L);
        bytes = Arrays.copyOf(bytes, 1);
        return new String(bytes, 0, 1);
    }

    private static String decodeUnparsedTypeMessage() {
        long[] words = new long[3];
        words[0] = 3220368588397311756L;
        words[1] = 4442246003012828476L;
        words[2] = 8698448839939091767L;
        // All 24 bytes are used; getParsedBody appends the content type after it.
        byte[] bytes = unpackBytes(words, 6400293861173369177L);
        return new String(bytes);
    }

    private static String decodeConnectionHeader() {
        long[] words = new long[2];
        words[0] = 8277095066894473551L;
        words[1] = 1993482172870957155L;
        // Keeps 10 of 16 bytes. The header name for both the request's default pair and the
        // response check that closes the socket.
        byte[] bytes = unpackBytes(words, 1993482172870981132L);
        bytes = Arrays.copyOf(bytes, 10);
        return new String(bytes, 0, 10);
    }

    private static String decodeHostNullMessage() {
        long[] words = new long[5];
        words[0] = -8523515314389728111L;
        words[1] = -4042703327246169452L;
        words[2] = -8527171521092991594L;
        words[3] = -4042691283000107365L;
        words[4] = -6213548173627111540L;
        // Keeps 35 of 40 bytes; both constructors throw with it on a null host.
        byte[] bytes = unpackBytes(words, -6213548173625807879L);
        bytes = Arrays.copyOf(bytes, 35);
        return new String(bytes, 0, 35);
    }

    private static String decodeConnectorNullMessage() {
        long[] words = new long[6];
        words[0] = 8370048582004299409L;
        words[1] = 8023273609871675277L;
        words[2] = 7069945261298981265L;
        words[3] = 7641896766042593218L;
        words[4] = 8435583809078008206L;
        words[5] = 466147711758292930L;
        // Keeps 45 of 48 bytes; setConnectionFactory throws with it on null.
        byte[] bytes = unpackBytes(words, 466147522310814178L);
        bytes = Arrays.copyOf(bytes, 45);
        return new String(bytes, 0, 45);
    }

    private static String decodePathNullMessage() {
        long[] words = new long[5];
        words[0] = -4930374649395399878L;
        words[1] = -738371373164645593L;
        words[2] = -4932339661387645915L;
        words[3] = -738361461604997336L;
        words[4] = -7214587105540161985L;
        // Keeps 35 of 40 bytes; setUrlPath throws with it on a null path.
        byte[] bytes = unpackBytes(words, -7214587105538321846L);
        bytes = Arrays.copyOf(bytes, 35);
        return new String(bytes, 0, 35);
    }

    private static String decodeNameNullMessage() {
        long[] words = new long[5];
        words[0] = 1084351307220963506L;
        words[1] = 955379713146144696L;
        words[2] = 3514870703429815L;
        words[3] = 1675955743657542060L;
        words[4] = 7074047453914978741L;
        // Keeps 34 of 40 bytes; shared by addHeader, setParam and setLongParam.
        byte[] bytes = unpackBytes(words, 7074047453914969561L);
        bytes = Arrays.copyOf(bytes, 34);
        return new String(bytes, 0, 34);
    }

    private static String decodeFramingHeader() {
        long[] words = new long[3];
        words[0] = -4159207519236503476L;
        words[1] = -2716931920330391755L;
        words[2] = -5466559885210076545L;
        // Keeps 17 of 24 bytes; names the response header checked for chunked framing.
        byte[] bytes = unpackBytes(words, -5466559885210076648L);
        bytes = Arrays.copyOf(bytes, 17);
        return new String(bytes, 0, 17);
    }

    private static String decodeAcceptedEncodingHeader() {
        long[] words = new long[2];
        words[0] = -1780430962752747567L;
        words[1] = -6773210009157761026L;
        // Keeps 15 of 16 bytes; the request header name the constructor pairs with
        // decodeEncodingValue.
        byte[] bytes = unpackBytes(words, -6744185485131291504L);
        bytes = Arrays.copyOf(bytes, 15);
        return new String(bytes, 0, 15);
    }

    private static String decodeValueNullMessage() {
        long[] words = new long[5];
        words[0] = 8422398736246242804L;
        words[1] = 2877547312226955682L;
        words[2] = 7775194334888326124L;
        words[3] = 2880076442475888290L;
        words[4] = 543668246556436972L;
        // Keeps 36 of 40 bytes; addHeader and setParam throw with it on a null value.
        byte[] bytes = unpackBytes(words, 543668246089014402L);
        bytes = Arrays.copyOf(bytes, 36);
        return new String(bytes, 0, 36);
    }

    private static String decodeChunkedValue() {
        long[] words = new long[1];
        words[0] = 8426594228102486045L;
        // Keeps 7 of 8 bytes; the exact value that switches the body to ChunkedInputStream.
        byte[] bytes = unpackBytes(words, 8400659878453096574L);
        bytes = Arrays.copyOf(bytes, 7);
        return new String(bytes, 0, 7);
    }

    private static String decodeSecureSchemeName() {
        long[] words = new long[1];
        words[0] = -7314256715093735479L;
        // Keeps 5 of 8 bytes; fromUrl accepts it as a scheme and sets secure only for it.
        byte[] bytes = unpackBytes(words, -7314256778715794527L);
        bytes = Arrays.copyOf(bytes, 5);
        return new String(bytes, 0, 5);
    }

}
