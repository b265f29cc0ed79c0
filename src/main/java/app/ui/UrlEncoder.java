/*
 * Form-encodes text and gzips bodies into new ResponseBody objects.
 */
package app.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public final class UrlEncoder {
    public static String encode(final String text, final Charset charset) {
        // Form encoding turns a space into '+', so "x&y é" in UTF-8 gives "x%26y+%C3%A9".
        return URLEncoder.encode(text, charset);
    }

    public static ResponseBody compress(final ResponseBody body) {
        final var out = new ByteArrayOutputStream();
        try (var gzip = new GZIPOutputStream(out)) {
            gzip.write(body.getBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The try block closes the gzip stream first, which writes its trailer before the bytes
        // are taken.
        return new ResponseBody(out.toByteArray());
    }

    private UrlEncoder() { }
}
