/*
 * Builds one-line trace strings from an App, an identifier and optional extra data, with fixed
 * text pieces unpacked from masked long arrays at each call. Both methods first form the segment
 * "app name, settings separator, id" and then wrap it. format puts a prefix, the class's simple
 * name and a separator before the segment. formatWithCollection puts a header before it and an
 * infix plus the collection after it.
 */
package app.ui;

import java.util.Arrays;
import java.util.Collection;

@Deprecated(forRemoval = false)
public interface TraceFormatter {
    default String formatWithCollection(App app, Class<?> clazz, Object id, Object extra, Collection<?> collection) {
        StringBuilder sb = new StringBuilder();
        // A null app, context or settings throws NullPointerException, while a null id or
        // collection is appended as the text null.
        String entry = sb.append(app.getName())
                .append(app.getContext().getSettings().separator)
                .append(id)
                .toString();
        sb = new StringBuilder();
        return sb.append(decodeHeader())
                .append(entry)
                .append(decodeInfix())
                .append(collection)
                .toString();
    }

    default String format(App app, Class<?> clazz, Object id, Object value) {
        StringBuilder sb = new StringBuilder();
        sb.append(app.getName())
                .append(app.getContext().getSettings().separator)
                .append(id);
        String infix = sb.toString();
        sb = new StringBuilder();
        sb.append(decodePrefix())
                .append(clazz.getSimpleName())
                .append(decodeSeparator())
                .append(infix);
        String result = sb.toString();
        // The value's type is only mentioned when a value is given
        if (value != null) {
            // getSimpleName returns an empty string for an anonymous class, so the result can end
            // with the suffix itself.
            result = result + decodeSuffix() + value.getClass().getSimpleName();
        }
        return result;
    }

    private static String decodeSuffix() {
        final long[] encodedLongs = new long[]{-5702159829768252312L, -7959094452093779672L, -6500215120898158336L, -6712445092714639327L, -3338297978563693468L};
        final byte[] bytes = unpackBytes(encodedLongs, -3338297978563693500L);
        // Five longs unpack to 40 bytes, and only the first 33 form the string under the default
        // charset. The other decoders trim the same way, to 23, 17, 4 and 10 bytes.
        return new String(Arrays.copyOf(bytes, 33), 0, 33);
    }

    private static String decodePrefix() {
        final long[] encodedLongs = new long[]{-6465222046218300906L, -5979658959715083149L, -4466449472353334731L};
        return new String(Arrays.copyOf(unpackBytes(encodedLongs, -4457544731839026605L), 23), 0, 23);
    }

    private static String decodeInfix() {
        final long[] encodedLongs = new long[]{-8359242802065147458L, -8092593717369079300L, -1594709096571381319L};
        return new String(Arrays.copyOf(unpackBytes(encodedLongs, -1594709096571381351L), 17), 0, 17);
    }

    private static String decodeSeparator() {
        final long[] encodedLongs = new long[]{6986071948579485195L};
        return new String(Arrays.copyOf(unpackBytes(encodedLongs, 6986071948037117739L), 4), 0, 4);
    }

    // XORs each long with the mask and splits it into eight little-endian bytes
    private static byte[] unpackBytes(long[] encodedLongs, long xorMask) {
        byte[] bytes = new byte[encodedLongs.length * 8];
        for (int i = 0; i < encodedLongs.length; i++) {
            for (int j = 0; j < 8; j++) {
                // For i = 1 and j = 2, the byte goes to index 10 and holds bits 16 to 23 of the
                // masked long. The 0xFF mask drops the sign bits that the arithmetic shift brings
                // in.
                bytes[i * 8 + j] = (byte) ((encodedLongs[i] ^ xorMask) >> (j * 8) & 0xFF);
            }
        }
        return bytes;
    }

    private static String decodeHeader() {
        final long[] encodedLongs = new long[]{3189833602995329065L, 6351677083370413663L};
        return new String(Arrays.copyOf(unpackBytes(encodedLongs, 6351677083370420607L), 10), 0, 10);
    }
}
