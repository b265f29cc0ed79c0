/*
 * Checks the value behaviour of CompositeKey (equality, hash code and text order) and the length
 * and failure handling of SecureRandomSource.randomBytes.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ValueTypesTest {

    @Test
    void compositeKeysCompareByAllPartsAndShowThemInOrder() {
        // Null parts are accepted, and equal keys must hold null in the same slots.
        final var key = new CompositeKey("label", new Tag("t"), null, new Segment("s"), null);
        final var same = new CompositeKey("label", new Tag("t"), null, new Segment("s"), null);
        assertEquals(key, same);
        assertEquals(key.hashCode(), same.hashCode());
        // Only the last part differs, so equality must cover every part.
        assertNotEquals(key, new CompositeKey("label", new Tag("t"), null, new Segment("s"), new Segment("p")));
        final String text = new CompositeKey("l1", new Tag("t1"), new Segment("m1"), new Segment("s1"), new Segment("p1")).toString();
        // (?s) lets the dot match newlines, so only the order of the five parts is checked.
        assertTrue(text.matches("(?s).*l1.*t1.*m1.*s1.*p1.*"), text);
    }

    @Test
    void randomBytes() {
        final byte[] first = SecureRandomSource.randomBytes(32);
        assertEquals(32, first.length);
        assertFalse(Arrays.equals(first, SecureRandomSource.randomBytes(32)));
        assertEquals(0, SecureRandomSource.randomBytes(0).length);
        // The test expects the array allocation's own exception rather than a custom argument
        // check.
        assertThrows(NegativeArraySizeException.class, () -> SecureRandomSource.randomBytes(-1));
    }
}
