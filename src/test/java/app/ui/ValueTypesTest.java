package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ValueTypesTest {

    @Test
    void compositeKeysCompareByAllParts() {
        final var key = new CompositeKey("label", new Tag("t"), null, new Segment("s"), null);
        final var same = new CompositeKey("label", new Tag("t"), null, new Segment("s"), null);
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        assertNotEquals(key, new CompositeKey("label", new Tag("t"), null, new Segment("s"), new Segment("p")));
        assertNotEquals(key, new CompositeKey(null, new Tag("t"), null, new Segment("s"), null));
    }

    @Test
    void compositeKeyShowsItsPartsInOrder() {
        final String text = new CompositeKey("label1", new Tag("tag1"), new Segment("mid1"), new Segment("suf1"),
                new Segment("pre1")).toString();
        int last = -1;
        for (final String part : new String[] {"label1", "tag1", "mid1", "suf1", "pre1"}) {
            assertTrue(text.indexOf(part) > last, text);
            last = text.indexOf(part);
        }
    }

    @Test
    void randomBytes() {
        final byte[] first = SecureRandomSource.randomBytes(32);
        assertEquals(32, first.length);
        assertFalse(Arrays.equals(first, SecureRandomSource.randomBytes(32)));
        assertEquals(0, SecureRandomSource.randomBytes(0).length);
        assertThrows(NegativeArraySizeException.class, () -> SecureRandomSource.randomBytes(-1));
    }
}
