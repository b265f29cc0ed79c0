/*
 * Status code and headers read from a response head, without the body.
 */
package app.ui;

public record HttpResponse(int getStatusCode, Headers getHeaders) { }
