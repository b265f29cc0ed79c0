package app.ui;

/** A request to send: its target and headers, and its body. */
public record ServiceHolder(UrlBuilder urlBuilder, ResponseBody body) { }
