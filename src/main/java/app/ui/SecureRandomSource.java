/*
 * Hands out random byte arrays from one shared SecureRandom, built when the class loads under an
 * algorithm name unpacked from a masked long. randomBytes fills a fresh array of the requested
 * size from it.
 */
package app.ui;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class SecureRandomSource {
    private static final SecureRandom RANDOM;

    static {
        try {
            RANDOM = SecureRandom.getInstance(algorithmName());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String algorithmName() {
        final long[] encodedLongs = new long[]{5809123046762388699L};
        // One long unpacks to eight bytes, which become the name under the platform default
        // charset.
        return new String(unpackBytes(encodedLongs, 1716000041758348424L));
    }

    public static byte[] randomBytes(int size) {
        // A size of 0 returns an empty array, and a negative size throws
        // NegativeArraySizeException.
        byte[] buffer = new byte[size];
        RANDOM.nextBytes(buffer);
        return buffer;
    }

    // XORs each long with the mask and splits it into eight little-endian bytes
    private static byte[] unpackBytes(long[] encodedLongs, long xorMask) {
        byte[] bytes = new byte[encodedLongs.length * 8];
        int i = 0;
        while (i < encodedLongs.length) {
            int j = 0;
            while (j < 8) {
                bytes[i * 8 + j] = (byte) ((encodedLongs[i] ^ xorMask) >> (j * 8) & 0xFF);
                j++;
            }
            i++;
        }
        return bytes;
    }
}
