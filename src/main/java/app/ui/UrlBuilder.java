package app.ui;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request's method, path, query params and headers. */
public final class UrlBuilder {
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

    /** Replaces a value of the same name; params keep their insertion order. */
    public void setParam(final String name, final String value) {
        params.put(name, value);
    }

    public Headers getHeaders() {
        return headers;
    }

    /** The request target: the path, then the form-encoded params. */
    public String build() {
        final var target = new StringBuilder(path);
        char separator = path.contains("?") ? '&' : '?';
        for (final var param : params.entrySet()) {
            target.append(separator)
                    .append(UrlEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
                    .append('=')
                    .append(UrlEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return target.toString();
    }
}
