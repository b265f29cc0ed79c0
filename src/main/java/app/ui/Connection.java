package app.ui;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

/** An open connection: its two streams and what closes them. */
public record Connection(InputStream getInputStream, OutputStream getOutputStream, Closeable getCloseable) { }
