package app.ui;

import java.util.Arrays;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import lombok.NonNull;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nullable;

@Deprecated
abstract public class AbstractKeyedStore<K, V> {
    protected final Class<V> valueType;

    protected final KeyValueStorage<K> storage;

    /**
     * <p>
     * Constructs a new object store.
     * </p>
     *
     * @param valueType class of the stored values.
     * @param storage backing storage, (non-null)
     */
    public AbstractKeyedStore(Class<?> valueType, @NonNull KeyValueStorage<K> storage) {
        if (storage == null) throw new NullPointerException(nullStorageMessage());

        // The cast is unchecked, so a class that does not match V is not detected here.
        this.valueType = (Class<V>)valueType;
        this.storage = storage;
    }

    /**
     * <p>
     * Checks whether this store uses the supplied storage as it's backend.
     * </p>
     *
     * @param storage
     * @return whether this instance is backed by the supplied storage.
     */
    public boolean isBackedBy(KeyValueStorage<?> storage) {
        // This compares identity, so an equal but distinct storage gives false.
        return this.storage == storage;
    }

    /**
     * <p>
     * Converts a raw value held by the storage into a value of type V.
     * </p>
     *
     * @param value
     * @return the converted value, or null if there is none.
     */
    @Nullable
    abstract protected V loadValue(@NonNull Object value);

    /**
     * Returning true makes every read check hasValue before converting.
     */
    protected boolean isLocked() {
        return false;
    }

    /**
     * This converts the value and discards the result, so callers that also call loadValue convert
     * twice.
     */
    protected boolean hasValue(Object value) {
        return loadValue(value) != null;
    }

    protected RuntimeException buildException(Object key, Object value) {
        // The formatter receives the raw stored value, not the converted one, and null when the
        // key is absent.
        String message = storage.getContext().getMessageFormatter().format(storage, valueType, key, value);

        return storage.getContext().getExceptionFactory().create(message);
    }

    @NonNull public V getRequired(@NonNull K key) {
        if (key == null) throw new NullPointerException(nullKeyMessage());

        return getOrThrow(key, this::buildException);
    }

    /**
     * <p>
     * Extracts value from the store, calling {@link BiFunction} if it is not present.
     * </p>
     *
     * @param key a non-null key
     * @param exceptionGenerator a non-null exception generator using key value pair as arguments
     * @return value associated with key on store.
     * @throws RuntimeException given by {@link BiFunction} if value is not present.
     */
    @NonNull public V getOrThrow(@NonNull K key, @NonNull BiFunction<K, Object, RuntimeException> exceptionGenerator) {
        if (key == null) throw new NullPointerException(nullKeyMessage());
        if (exceptionGenerator == null) throw new NullPointerException(nullFunctionMessage());

        Object value = storage.get(key);

        // A missing key reaches the generator with a null value, so generators must accept null as
        // the second argument.
        if (value == null) throw exceptionGenerator.apply(key, null);

        // When not locked the pre-check is skipped and only the null test after loadValue decides.
        // When locked, loadValue runs twice, once inside hasValue and once below.
        boolean shouldContinue = isLocked() ? hasValue(value) : true;

        if (!shouldContinue) throw exceptionGenerator.apply(key, value);

        V returnedValue = loadValue(value);

        if (returnedValue == null) throw exceptionGenerator.apply(key, value);

        return returnedValue;
    }

    @Nullable @Contract("_, !null -> !null")
    public V getOrDefault(@NonNull K key, @Nullable V defaultValue) {
        if (key == null) throw new NullPointerException(nullKeyMessage());

        Object value = storage.get(key);

        if (value == null) return defaultValue;

        boolean shouldContinue = isLocked() ? hasValue(value) : true;

        if (!shouldContinue) return defaultValue;

        V returnedValue = loadValue(value);

        if (returnedValue == null) return defaultValue;

        return returnedValue;
    }

    public boolean containsKey(@NonNull K key) {
        if (key == null) throw new NullPointerException(nullKeyMessage());

        Object value = storage.get(key);

        // Unlike the getters, this always runs hasValue, whatever isLocked returns, so it reports
        // false for entries whose conversion yields null.
        return value != null && hasValue(value);
    }

    @Nullable public V get(@NonNull K key) {
        if (key == null) throw new NullPointerException(nullKeyMessage());

        // Any failure, whether a missing key, a rejected value or a null conversion, comes back as
        // null here.
        return getOrDefault(key, null);
    }

    /**
     * <p>
     * performs the action using the stored value, if one is present.
     * </p>
     *
     * @param key
     * @param action
     * @return whether value was present before performing the action.
     */
    public boolean forEachValue(@NonNull K key, @NonNull Consumer<V> action) {
        if (key == null) throw new NullPointerException(nullKeyMessage());
        if (action == null) throw new NullPointerException(nullConsumerMessage());

        V value = get(key);

        // False covers both an absent key and a value that converts to null.
        if (value == null) return false;

        action.accept(value);

        return true;
    }

    // In strict mode an entry without a usable value raises an exception; otherwise it is skipped.
    private void iterateEntries(BiConsumer<K, V> action, boolean strict) {
        storage.forEach((key, rawValue) -> {
            boolean shouldContinue = rawValue != null ? isLocked() ? hasValue(rawValue) : true : false;

            // In strict mode a null raw value, or one rejected while locked, throws before
            // conversion.
            if (!shouldContinue && strict) throw buildException(key, rawValue);

            V value = loadValue(rawValue);

            if (value != null) action.accept(key, value);
            else {
                if (strict) throw buildException(key, rawValue);

                // This return ends only the current callback, so iteration continues with the next
                // entry.
                return;
            }
        });
    }

    public void forEachPresent(@NonNull BiConsumer<K, V> action) {
        if (action == null) throw new NullPointerException(nullConsumerMessage());

        iterateEntries(action, false);
    }

    public void forEachEntry(@NonNull BiConsumer<K, V> action) {
        if (action == null) throw new NullPointerException(nullConsumerMessage());

        iterateEntries(action, true);
    }

    // Checked while unpacking bytes; unpacking yields null when counter + 1 is 0.
    public static int counter;
    private static byte[] unpackBytes(long[] words, long key) {
        int bytesPerWord = 8;
        // Each word yields 8 bytes, so 5 words give 40 bytes; callers keep a prefix, such as the
        // first 35.
        byte[] bytes = new byte[words.length * bytesPerWord];
        int wordIndex = 0;

        while(wordIndex < words.length) {
            int byteIndex = 0;

            while(byteIndex < bytesPerWord) {
                // The shift is arithmetic, but masking with 255 keeps only the low byte, so sign
                // extension never leaks in. Byte 3 takes bits 24 to 31 of word XOR key.
                bytes[wordIndex * bytesPerWord + byteIndex] = (byte) ((words[wordIndex] ^ key) >> (byteIndex * 8) & 255);
                ++byteIndex;

                try {
                    // This holds only when counter is -1; the null result then makes Arrays.copyOf
                    // in the callers throw NullPointerException.
                    if (counter + 1 == 0) {
                        return null;
                    }
                } catch (VirtualMachineError e) {
                    e.printStackTrace();
                    return null;
                }
            }

            ++wordIndex;
        }

        return bytes;

    }

    private static String nullStorageMessage() {
        long[] words = new long[]{-923287796046795640L, -4792709745411920767L, -923000492912254077L, -4792734981414881138L, -3216489856994287207L};
        byte[] bytes = unpackBytes(words, -3216489856991949332L);
        // The bytes are decoded with the platform default charset.
        return new String(Arrays.copyOf(bytes, 35), 0, 35);
    }

    private static String nullConsumerMessage() {
        long[] words = new long[]{-8739879678609765574L, -8744664793009339527L, -8936343762011730372L, -3629160517847792084L, -1316536892270618320L};
        byte[] bytes = unpackBytes(words, -1308624589263000999L);
        return new String(Arrays.copyOf(bytes, 39), 0, 39);
    }

    private static String nullFunctionMessage() {
        long[] words = new long[]{-268785321725873601L, -5096879065383717829L, -641989190515384009L, -5090410995156799947L, -642003500389714632L, -7406356096590369745L};
        byte[] bytes = unpackBytes(words, -7406356096589053862L);
        return new String(Arrays.copyOf(bytes, 43), 0, 43);
    }

    private static String nullKeyMessage() {
        long[] words = new long[]{-1419209896359365218L, -1296008567222574444L, -2067738152481538661L, -863663067624446848L, -9120484723141968743L};
        byte[] bytes = unpackBytes(words, -9120484723141996299L);
        return new String(Arrays.copyOf(bytes, 34), 0, 34);
    }

}
