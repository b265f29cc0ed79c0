/*
 * Request methods a request can use; UrlBuilder starts at GET.
 */
package app.ui;

public enum HttpMethod {
    GET, HEAD, POST, PUT, DELETE, PATCH
}
