/*
 * Mutable request description holding a method, path, query parameters and headers, joined into a
 * request target by build.
 */
package app.ui;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public final class UrlBuilder {
    /**
     * Insertion-ordered; setting a name again replaces its value but keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Headers headers = new Headers();
    private HttpMethod method = HttpMethod.GET;
    private String path = "/";

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(final HttpMethod method) {
        this.method = method;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setParam(final String name, final String value) {
        params.put(name, value);
    }

    public Headers getHeaders() {
        return headers;
    }

    public String build() {
        // The separator is '&' when the path already has a query, and with no params the empty
        // value leaves the path unchanged: "/p?x=1" plus q="a b" gives "/p?x=1&q=a+b".
        final var query = new StringJoiner("&", path.contains("?") ? "&" : "?", "").setEmptyValue("");
        params.forEach((name, value) -> query.add(UrlEncoder.encode(name, UTF_8) + "=" + UrlEncoder.encode(value, UTF_8)));
        return path + query;
    }
}
