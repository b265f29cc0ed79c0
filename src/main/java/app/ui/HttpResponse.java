package app.ui;

/** A response's status line and headers; its body is read separately. */
public final class HttpResponse {
    private final int statusCode;
    private final Headers headers;

    public HttpResponse(final int statusCode, final Headers headers) {
        this.statusCode = statusCode;
        this.headers = headers;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Headers getHeaders() {
        return headers;
    }
}
