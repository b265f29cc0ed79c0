package app.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

class KeyedStoreTest {

    private static final class MapStorage implements KeyValueStorage<String> {
        final Map<String, Object> values = new LinkedHashMap<>();
        final Context context = new Context();

        @Override public String getName() { return "numbers"; }
        @Override public Context getContext() { return context; }
        @Override public Object get(final String key) { return values.get(key); }
        @Override public void forEach(final BiConsumer<String, Object> action) { values.forEach(action); }
    }

    private static class IntStore extends AbstractKeyedStore<String, Integer> {
        final List<String> checked = new ArrayList<>();

        IntStore(final KeyValueStorage<String> storage) { super(Integer.class, storage); }

        @Override
        protected Integer loadValue(final Object value) {
            try {
                return Integer.valueOf(value.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @Override
        protected boolean hasValue(final Object value) {
            checked.add(value.toString());
            return super.hasValue(value);
        }
    }

    private static MapStorage storage() {
        final var storage = new MapStorage();
        storage.values.put("one", "1");
        storage.values.put("bad", "x");
        return storage;
    }

    @Test
    void readsConvertedValuesAndFailsThroughTheContext() {
        final var store = new IntStore(storage());
        assertEquals(1, store.get("one"));
        assertEquals(1, store.getRequired("one"));
        assertNull(store.get("missing"));
        assertEquals(7, store.getOrDefault("missing", 7));
        assertEquals(7, store.getOrDefault("bad", 7));
        assertTrue(store.containsKey("one"));
        assertFalse(store.containsKey("bad"));
        final var e = assertThrows(IllegalArgumentException.class, () -> store.getRequired("missing"));
        assertTrue(e.getMessage().contains("numbers.missing"), e.getMessage());
        assertThrows(IllegalStateException.class, () -> store.getOrThrow("bad", (k, v) -> new IllegalStateException()));

        final List<Integer> seen = new ArrayList<>();
        assertTrue(store.forEachValue("one", seen::add));
        assertFalse(store.forEachValue("bad", seen::add));
        assertEquals(List.of(1), seen);
    }

    @Test
    void iterationSkipsOrRejectsUnusableValues() {
        final var store = new IntStore(storage());
        final Map<String, Integer> seen = new LinkedHashMap<>();
        store.forEachPresent(seen::put);
        assertEquals(Map.of("one", 1), seen);
        final var e = assertThrows(IllegalArgumentException.class, () -> store.forEachEntry((k, v) -> { }));
        assertTrue(e.getMessage().contains("numbers.bad"), e.getMessage());
    }

    @Test
    void aLockedStoreChecksHasValueFirst() {
        final var store = new IntStore(storage()) {
            @Override protected boolean isLocked() { return true; }
        };
        assertEquals(1, store.get("one"));
        assertEquals(List.of("1"), store.checked);
        assertNull(store.get("bad"));
    }

    @Test
    void formatWithCollectionNamesTheEntryAndTheCollection() {
        final var storage = storage();
        final String message = storage.getContext().getMessageFormatter()
                .formatWithCollection(storage, Integer.class, "key", null, List.of("a", "b"));
        assertTrue(message.contains("numbers.key"), message);
        assertTrue(message.contains("[a, b]"), message);
    }
}
