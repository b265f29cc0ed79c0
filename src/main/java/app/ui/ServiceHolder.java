/*
 * Pairs the request description with the body that HttpTransport.send writes.
 */
package app.ui;

public record ServiceHolder(UrlBuilder urlBuilder, ResponseBody body) { }
