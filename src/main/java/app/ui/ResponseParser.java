/*
 * Parses a stream as JSON in the given charset, choosing Document for objects, Element for arrays
 * and the tokener's own value otherwise.
 */
package app.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONTokener;

public final class ResponseParser {
    public static Object parse(final InputStream in, final Charset charset) throws IOException {
        final var tokener = new JSONTokener(new InputStreamReader(in, charset));
        try {
            final char first = tokener.nextClean();
            // Stepping back lets the chosen parser see the opening character it needs.
            tokener.back();
            if (first == '{') {
                return new Document(tokener);
            }
            if (first == '[') {
                return new Element(tokener);
            }
            return tokener.nextValue();
        } catch (JSONException e) {
            // Syntax errors surface as IOException, with the JSONException kept as the cause.
            throw new IOException("Malformed JSON: " + e.getMessage(), e);
        }
    }

    private ResponseParser() { }
}
