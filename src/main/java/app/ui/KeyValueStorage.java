package app.ui;

import java.util.function.BiConsumer;

public interface KeyValueStorage<K> extends App {
    /** The raw value stored under key, or null when the key is absent. */
    Object get(K key);

    void forEach(BiConsumer<K, Object> action);
}
