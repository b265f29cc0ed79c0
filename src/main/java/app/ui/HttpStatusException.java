/*
 * Failure for an unexpected status, with a message such as "GET /p?x=1 returned status 202,
 * expected one of [200]".
 */
package app.ui;

import java.io.IOException;
import java.util.Set;

public final class HttpStatusException extends IOException {

    public HttpStatusException(final HttpConnection connection, final UrlBuilder urlBuilder, final HttpResponse response, final Set<Integer> expected) {
        super(urlBuilder.getMethod() + " " + urlBuilder.build() + " returned status " + response.getStatusCode()
                + ", expected one of " + expected);
    }
}
