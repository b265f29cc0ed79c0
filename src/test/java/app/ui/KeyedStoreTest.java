/*
 * Tests a keyed store over a fixed two-entry storage named "numbers", where only "1" converts to
 * an Integer, so "bad" is present but unusable and "missing" is absent. Failures must come through
 * the storage's Context, naming the storage and key joined by its separator.
 */
package app.ui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

class KeyedStoreTest {

    private static final class MapStorage implements KeyValueStorage<String> {
        final Map<String, Object> values = Map.of("one", "1", "bad", "x");
        final Context context = new Context();

        @Override public String getName() { return "numbers"; }
        @Override public Context getContext() { return context; }
        @Override public Object get(final String key) { return values.get(key); }
        @Override public void forEach(final BiConsumer<String, Object> action) { values.forEach(action); }
    }

    private static class IntStore extends AbstractKeyedStore<String, Integer> {
        final List<Object> checked = new ArrayList<>();

        IntStore() { super(Integer.class, new MapStorage()); }

        @Override
        protected Integer loadValue(final Object value) {
            // Returning null marks a raw value as unconvertible.
            return value.equals("1") ? 1 : null;
        }

        @Override
        protected boolean hasValue(final Object value) {
            // Records each raw value checked so a test can see the order of calls.
            checked.add(value);
            return super.hasValue(value);
        }
    }

    @Test
    void readsConvertedValuesAndFailsThroughTheContext() {
        final var store = new IntStore();
        assertEquals(1, store.getRequired("one"));
        assertNull(store.get("missing"));
        // An unconvertible value yields the default and counts as not contained.
        assertEquals(7, store.getOrDefault("bad", 7));
        assertFalse(store.containsKey("bad"));
        final var e = assertThrows(IllegalArgumentException.class, () -> store.getRequired("missing"));
        // The message joins the storage name and key with the "." separator.
        assertTrue(e.getMessage().contains("numbers.missing"), e.getMessage());
        final List<Integer> seen = new ArrayList<>();
        // forEachValue reports false and calls nothing for an unusable value.
        assertFalse(store.forEachValue("bad", seen::add));
        assertTrue(store.forEachValue("one", seen::add));
        assertEquals(List.of(1), seen);
    }

    @Test
    void iterationSkipsOrRejectsUnusableValues() {
        final var store = new IntStore();
        final Map<String, Integer> seen = new HashMap<>();
        // forEachPresent skips "bad", while forEachEntry rejects it with its key in the message.
        store.forEachPresent(seen::put);
        assertEquals(Map.of("one", 1), seen);
        final var e = assertThrows(IllegalArgumentException.class, () -> store.forEachEntry((k, v) -> { }));
        assertTrue(e.getMessage().contains("numbers.bad"), e.getMessage());
    }

    @Test
    void aLockedStoreChecksHasValueFirst() {
        final var store = new IntStore() {
            @Override protected boolean isLocked() { return true; }
        };
        assertEquals(1, store.get("one"));
        // When locked, hasValue sees the raw "1" before the value is returned.
        assertEquals(List.of("1"), store.checked);
    }

    @Test
    void formatWithCollectionNamesTheEntryAndTheCollection() {
        final var storage = new MapStorage();
        final String message = storage.getContext().getMessageFormatter()
                .formatWithCollection(storage, Integer.class, "key", null, List.of("a", "b"));
        // The message names the entry and lists the collection.
        assertTrue(message.contains("numbers.key") && message.contains("[a, b]"), message);
    }
}
